/*
 * Hosts the growth screen. It inflates its layout and, on every resume, puts a GrowthFragment and
 * then a GrowthChartFragment into its content container.
 */
package app.analyse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import app.analysis.GrowthChartFragment;
import app.analysis.GrowthFragment;
import app.util.CrashLogger;

public class GrowthScreenFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.analyse_screen_growth_fragment, container, false);
        return root;
    }

    private void addChildFragments(){
        GrowthFragment growthFragment = new GrowthFragment();
        // replace clears the previous resume's children, and the chart is then added after the new
        // GrowthFragment.
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.contentContainer, growthFragment).commit();

        GrowthChartFragment growthChartFragment = new GrowthChartFragment();
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.contentContainer, growthChartFragment).commit();
    }

    @Override
    public void onResume(){
        CrashLogger.log("onResume");
        super.onResume();
        // Runs on every resume, creating new child fragment instances that replace the last ones.
        addChildFragments();
    }
}
