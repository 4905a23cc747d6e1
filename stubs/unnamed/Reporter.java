// Stand-in for the BugSense crash-reporting SDK (custom reporter type), which is not served: BugSense only names the type.
package unnamed;

public class Reporter {
}
