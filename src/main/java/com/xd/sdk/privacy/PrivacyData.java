/*
 * Holds privacy-notice text parsed from a JSON object: title, content, linkTip, and the
 * "no_agree_content" value as disagreeTip. The "links" array of {name, link} objects is split into
 * two parallel lists, so index i of linkNames labels index i of links. getPrivacyDataFromJson is
 * the only way to build one, and it returns null on null input or on any missing or mistyped key.
 */
package com.xd.sdk.privacy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyData {
    String title = "";
    String content = "";
    String linkTip = "";
    List<String> linkNames;
    List<String> links;

    String disagreeTip = "";

    private PrivacyData(JSONObject data) throws  Exception{
        title = data.getString("title");
        content = data.getString("content");
        linkTip = data.getString("linkTip");
        disagreeTip = data.getString("no_agree_content");

        JSONArray jlinks = data.getJSONArray("links");

        // An empty "links" array leaves both lists empty but still non-null.
        linkNames = new ArrayList<String>();
        links = new ArrayList<String>();

        int len = jlinks.length();
        for(int i = 0; i < len; i++){
            JSONObject obj = jlinks.getJSONObject(i);
            linkNames.add(obj.getString("name"));
            links.add(obj.getString("link"));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLinkTip() {
        return linkTip;
    }

    public List<String> getLinkNames() {
        return linkNames;
    }

    public List<String> getLinks() {
        return links;
    }

    public String getDisagreeTip() {
        return disagreeTip;
    }

    /**
     * Any exception from the constructor, such as a missing "title", is caught and printed, and
     * the method returns null instead of a partly filled object.
     */
    public static PrivacyData getPrivacyDataFromJson(JSONObject object) {
        if(object != null){
            try {
                return new PrivacyData(object);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
}
