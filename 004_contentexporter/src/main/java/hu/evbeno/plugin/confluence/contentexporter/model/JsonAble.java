/*
 * Contract for objects that render themselves as a Jackson ObjectNode.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface JsonAble {

    ObjectNode toJson();

}
