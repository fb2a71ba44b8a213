package co.ixtatia.www.aladdin;

/**
 * Shows the logged-in user's used E-PINs, loaded from usedpins.php through GetApins.
 */
public class UsedPins extends ActivePins {

    public UsedPins() {
        heading = "Used E-PINs";
        url = "https://www.shop-backend.example/android/usedpins.php";
    }
}
