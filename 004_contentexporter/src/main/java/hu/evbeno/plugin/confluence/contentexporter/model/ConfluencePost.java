/*
 * A post-type content item built from an id and a title; its toJsonObject adds no fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ConfluencePost extends ConfluenceContent {

    public ConfluencePost(long id, String title) {
        super(id, title);
    }

    @Override
    protected void toJsonObject(ObjectNode json) {

    }
}
