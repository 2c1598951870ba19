package com.aliyun.demo.bean;

import java.io.Serializable;

/**
 * An unpublished video kept in the drafts box, stored Java-serialized in a list under the name
 * "draft" in the cache path.
 */
public class Draft implements Serializable {

    /**
     * Drafts already stored under "draft" are read back against this ID; keep it fixed so they
     * still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String thumbnailPath;
    /**
     * Path of the edited project, handed to the publish screen as project_json_path.
     */
    public String videoPath;
    public boolean isPublic;
    public String videoCategory;
}
