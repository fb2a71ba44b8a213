/*
 * Holds one product's fields as plain strings, all public and set through setters that neither
 * check nor convert anything, so a price stays text exactly as given.
 */
package co.ixtatia.www.aladdin;

/**
 * A product of the shop grid. team is the product's serial.
 */
public class ShopProduct {
    public String title;
    public String team;
    public String price;
    public String pdetails;
    public String imgurl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPdetails(String pdetails) {
        this.pdetails = pdetails;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
