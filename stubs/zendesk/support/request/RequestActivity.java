// Stand-in for the Zendesk Support SDK's RequestActivity builder: keeps the request's subject,
// tags and attached files, which the help-center stand-in logs.
package zendesk.support.request;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder implements Configuration {
        public String subject;
        public List<String> tags;
        public List<File> files;

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags = Arrays.asList(tags);
            return this;
        }

        public Builder withFiles(List<File> files) {
            this.files = files;
            return this;
        }

        /**
         * Returns this same builder, unlike the Zendesk SDK, whose config() builds a separate
         * configuration; later builder calls here still change it.
         */
        public Configuration config() {
            return this;
        }

        @Override
        public String toString() {
            return "request subject=" + subject + " tags=" + tags + " files=" + files;
        }
    }
}
