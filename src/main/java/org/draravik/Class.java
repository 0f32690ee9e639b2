package org.draravik;

/**
 * A ranked class of a trends database, as TrendsDAO maps it from class_static_trends.
 */
public class Class {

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
