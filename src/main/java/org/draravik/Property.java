package org.draravik;

/**
 * A ranked property (predicate) of a trends database, as TrendsDAO maps it from predicate_static_trends.
 */
public class Property {

	private String label;
	private String URI;
	private Integer instances;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String URI) {
		this.URI = URI;
	}

	public Integer getInstances() {
		return instances;
	}

	public void setInstances(Integer instances) {
		this.instances = instances;
	}
}
