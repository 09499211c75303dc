// Stand-in for the mobile ads SDK's ad request (the code names it app.ads.AdRequest); no ad
// network is reached here.
package app.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
