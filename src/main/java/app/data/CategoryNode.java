package app.data;

import java.util.ArrayList;

import app.dorralin.audio.DorralinAudioAdapter;

/**
 * 分类树节点。
 */
public final class CategoryNode {

    public String id;
    public String name;
    public String slug;
    /** Page code shown in the title ("code/total"). */
    public String code;
    /** Picture of the page (download source). */
    public String icon;
    /**
     * children is a raw list, so element types are not checked at compile time.
     */
    public ArrayList children;
    public DorralinAudioAdapter parentRef;
    public boolean expanded;
}
