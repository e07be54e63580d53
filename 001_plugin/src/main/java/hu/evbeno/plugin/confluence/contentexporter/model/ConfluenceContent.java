package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.Utils;

/**
 * Class holds abstract Confluence content data
 */
public abstract class ConfluenceContent implements JsonAble {

	private long id;

	private String title;

	private String url;

	private Set<ConfluenceLabel> labels;

	private String body;

	private String spaceKey;

	private int pageHierarchicLevel = -1;

	private static final CleanerProperties cleanerProperties = HtmlCleanerFactory
			.getHtmlCleaner().getProperties();




	/**
	 * Create a new instance of Abstract Confluence type object
	 * @param id object id
	 */
	public ConfluenceContent(long id) {
		this(id, "");
	}


	/**
	 * Create a new instance of Abstract Confluence type object
	 * @param id object id
	 * @param title object title
	 */
	public ConfluenceContent(long id, String title) {
		this(id, title, "");
	}


	/**
	 * Create a new instance of Abstract Confluence type object
	 * @param id object id
	 * @param title object title
	 * @param url object url
	 */
	public ConfluenceContent(long id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}



	/**
	 * Confluence object identifier
	 * @return a confluence object id
	 */
	public long getId() {
		return id;
	}

	/**
	 * Object title as escaped HTML entities
	 * @return object title
	 */
	public String getEscapedTitle() {
		return Utils.escapeHtml(getTitle(), cleanerProperties);
	}

	/**
	 * Object title
	 * @return object title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Object title
	 * @param title object title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Object URL
	 * @return object url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Object URL
	 * @param url object URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public Set<ConfluenceLabel> getLabels() {
		return labels;
	}

	public void setLabels(Set<ConfluenceLabel> labels) {
		this.labels = labels;
	}

	public void addLabel(long id, String prefix, String name) {
		if(labels == null) {
			labels = new HashSet<>();
		}
		if(StringUtils.isNotBlank(name)) {
			labels.add(new ConfluenceLabel(id, prefix, name));
		}
	}

	public boolean hasOneOfTheLabels(String[] labelNames) {
		if (labelNames != null) {
			for (String labelName : labelNames) {
				if(hasLabel(labelName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasLabel(String labelName) {
		if(labels != null) {
			for (ConfluenceLabel label : labels) {
				if(label.getName().equals(labelName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Object body, maybe HTML formatted text
	 * @return object body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Object body, maybe HTML formatted text
	 * @param body object body
	 */
	public void setBody(String body) {
		this.body = body;
	}


	@Override
	public String toString() {
		return "AbstractContent{id=" + id +
				'}';
	}

	@Override
	public final ObjectNode toJson() {
		ObjectNode json = new ObjectMapper().createObjectNode();
		json.put("id", getId());
		json.put("title", getTitle());
		json.put("url", getUrl());

		toJsonObject(json);

		return json;
	}

	/**
	 * Set additional values to JSON object
	 * @param json JSON object to extend with further values
	 */
	protected abstract void toJsonObject(ObjectNode json);

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}
	public String getSpaceKey() {
		return spaceKey;
	}
	public int getPageHierarchicLevel() {
		return pageHierarchicLevel;
	}
	public void setPageHierarchicLevel(int pageHierarchicLevel) {
		this.pageHierarchicLevel = pageHierarchicLevel;
	}
}
