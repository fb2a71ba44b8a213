package co.ixtatia.www.aladdin;

/**
 * One row of a sectioned list: a header showing only the name when section is true, else an entry
 * with an image, a name and the team code posted as the server's "company" field.
 */
public class Hero {
    public int image;
    public String name;
    public String team;
    public boolean section;

    public Hero(int image, String name, String team, boolean section) {
        this.image = image;
        this.name = name;
        this.team = team;
        this.section = section;
    }
}
