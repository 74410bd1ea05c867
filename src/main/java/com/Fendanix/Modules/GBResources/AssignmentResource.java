package com.Fendanix.Modules.GBResources;

/**
 * A resource attached to a gradebook assignment: a file kept on the server (resourceType "File",
 * fetched by its server path and file name) or a web link (resourceType "URL").
 */
public class AssignmentResource {
    public String resourceType = "";
    public String fileName = "";
    String title = "";
    String description = "";
    String filePath = "";
    String url = "";

    public AssignmentResource(String resourceType, String title, String description, String fileName, String filePath, String url) {
        this.resourceType = resourceType;
        this.title = title;
        this.description = description;
        this.fileName = fileName;
        this.filePath = filePath;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return description;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
