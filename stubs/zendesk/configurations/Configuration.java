// Stand-in for the Zendesk Support SDK's Configuration, which no registry here serves: what a
// help-center or request screen would be opened with.
package zendesk.configurations;

public interface Configuration {
}
