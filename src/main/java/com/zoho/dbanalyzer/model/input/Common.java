/*
 * Gson-mapped holder for the shared settings section of the input config. Hyphenated JSON keys map
 * through @SerializedName, and table maps by its field name.
 */
package com.zoho.dbanalyzer.model.input;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Common {

	/**
	 * Boxed types stay null when the key is absent, so callers must tell null apart from false or
	 * 0 before unboxing.
	 */
	@SerializedName("load-metadata-from-dd-xml")
	private Boolean loadMetadataFromDdXml;

	private Table table;

	@SerializedName("worker-pool-size")
	private Integer workerPoolSize;

	/**
	 * Gson fills this only from a key named exactly additionalProperties and skips other unknown
	 * keys, so extra entries arrive through setAdditionalProperty.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Boolean getLoadMetadataFromDdXml() {
		return loadMetadataFromDdXml;
	}

	public void setLoadMetadataFromDdXml(Boolean loadMetadataFromDdXml) {
		this.loadMetadataFromDdXml = loadMetadataFromDdXml;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Integer getWorkerPoolSize() {
		return workerPoolSize;
	}

	public void setWorkerPoolSize(Integer workerPoolSize) {
		this.workerPoolSize = workerPoolSize;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
