// Stand-in for the Zendesk Support SDK's HelpCenterActivity, a sign-in backed support service
// that is not rebuilt here: show() logs the help-center request and opens nothing.
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder implements Configuration {
        public List<Long> categoryIds;

        public Builder withArticlesForCategoryIds(Long... ids) {
            categoryIds = Arrays.asList(ids);
            return this;
        }

        public Configuration config() {
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            Log.i("Zendesk", "help center requested with " + Arrays.toString(configurations));
        }

        @Override
        public String toString() {
            return "help center categories=" + categoryIds;
        }
    }
}
