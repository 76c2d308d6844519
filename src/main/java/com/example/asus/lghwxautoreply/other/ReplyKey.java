/*
 * Pairs a name and content into one key, where equals and hashCode both use the joined string
 * name_content.
 */
package com.example.asus.lghwxautoreply.other;

public class ReplyKey {
    public ReplyKey(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String name;
    public String content;

    //name_内容
    public String toKey()
    {
        return name+"_"+content;
    }

    @Override
    public int hashCode() {
        return toKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two keys match when their joined strings match, so name "a" with content "b" equals any
        // key giving "a_b".
        ReplyKey rk  = (ReplyKey) obj;
        return rk.toKey().equals(toKey());
    }
}
