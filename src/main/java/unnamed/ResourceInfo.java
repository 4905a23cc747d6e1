/*
 * Plain holder of a resource's type, parameters, subtitle, label and timestamp, with read-only
 * getters. create() fills type, label (from the title) and subtitle, sets timestamp to 0 and
 * leaves parameters null. Subclasses can set type and parameters directly.
 */
package unnamed;

import java.util.Map;

public class ResourceInfo {


    protected String type;
    protected Map<String, String> parameters;
    private String subtitle;
    private String label;
    private long timestamp;

    protected ResourceInfo() {
    }

    public final String getType(){
        return type;
    }

    public final Map getParameters(){
        return parameters;
    }

    public final String getSubtitle(){
        return subtitle;
    }

    public final String getLabel(){
        return label;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public static ResourceInfo create(String type, String title, String subtitle) {
        ResourceInfo resourceInfo = new ResourceInfo();
        resourceInfo.type = type;
        resourceInfo.label = title;
        resourceInfo.subtitle = subtitle;
        resourceInfo.timestamp = 0;
        return resourceInfo;
    }
}
