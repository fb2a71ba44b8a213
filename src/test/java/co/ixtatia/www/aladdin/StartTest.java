package co.ixtatia.www.aladdin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithoutSessionHandsOverToRegisterAndLogin() {
        open(DashboardActivity.class);
        // the screen started last comes first: login on top, register below it
        assertEquals(LoginActivity.class, started());
        assertEquals(RegisterActivity.class, started());
    }
}
