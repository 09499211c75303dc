// Stand-in for the mobile ads SDK's show error (app.ads.ShowError); never raised here, as no ad loads.
package app.ads;

public class ShowError {
}
