package ds.customreports.exportdata;

import ds.util.AppContext;
import ds.util.ConfigRegistry;
import ds.util.ConfigSection;
import ds.errmsg.ErrorLogger;

/**
 * Stores the configuration of a custom dataset.
 */
public final class DatasetConfig implements Cloneable {
	String name;
	long id;
	long viewId;
	String[] orderByColumns;
	String[] displayColumns;
	// Set when the last loadAll failed, so its empty result must not overwrite the stored list.
	private static boolean loadFailed;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// Saves the custom datasets from the given array
	private static synchronized void saveAll(DatasetConfig[] datasets) {
		if (loadFailed) {
			return;
		}
		AppContext appContext = ConfigRegistry.current();
		ConfigSection config = appContext.config;
		// Removing the section first drops keys past the new count, such as DatasetID5 after
		// shrinking from six datasets to five.
		config.removeSection("CUSTOM REPORT");
		config.set("CUSTOM REPORT", "DatasetCount", "" + datasets.length);
		for (int i = 0; i < datasets.length; i++) {
			config.set("CUSTOM REPORT", "DatasetID" + i, "" + datasets[i].id);
			config.set("CUSTOM REPORT", "DatasetViewID" + i, "" + datasets[i].viewId);
			config.set("CUSTOM REPORT", "DatasetName" + i, datasets[i].name);
			// First concatenates the names of the columns
			// in the format name1,name2,...,nameN
			String columnsNames = "";
			// displayColumns must be non-null here, while orderByColumns may be null.
			for (int f = 0; f < datasets[i].displayColumns.length; f++) {
				if (f > 0) {
					columnsNames += ",";
				}
				columnsNames += datasets[i].displayColumns[f];
			}
			config.set("CUSTOM REPORT", "DisplayColumnsName" + i, columnsNames);
			columnsNames = "";

			// Then concatenates the names of the sort columns
			// in the same format
			if (datasets[i].orderByColumns != null) {
				for (int f = 0; f < datasets[i].orderByColumns.length; f++) {
					if (f > 0) {
						columnsNames += ",";
					}
					columnsNames += datasets[i].orderByColumns[f];
				}
			}
			// No sort columns are stored as "", which loadAll turns back into a null array.
			config.set("CUSTOM REPORT", "OrderByColumnsName" + i, columnsNames);
		}
		appContext.save();
	}

	/**
	 * Loads all saved custom datasets.
	 */
	public static synchronized DatasetConfig[] loadAll() {
		AppContext appContext = ConfigRegistry.current();
		ConfigSection config = appContext.config;
		loadFailed = false;
		try {
			// A missing count means no datasets. Any unparsable value below throws and ends in the
			// empty array.
			int count = Integer.parseInt(config.getOrDefault("CUSTOM REPORT", "DatasetCount", "0"));
			DatasetConfig[] result = new DatasetConfig[count];
			for (int i = 0; i < result.length; i++) {
				String value = config.get("CUSTOM REPORT", "DatasetID" + i);
				// Parses the dataset's ID
				result[i] = new DatasetConfig();
				result[i].id = Long.parseLong(value);
				value = config.get("CUSTOM REPORT", "DatasetViewID" + i);
				result[i].viewId = Long.parseLong(value);
				value = config.get("CUSTOM REPORT", "DatasetName" + i);
				result[i].name = value;
				value = config.get("CUSTOM REPORT", "DisplayColumnsName" + i);
				// Names must not contain commas or they split apart. A stored "" gives one empty
				// name.
				String[] columnNames = value.split(",");
				result[i].displayColumns = columnNames;
				value = config.get("CUSTOM REPORT", "OrderByColumnsName" + i);
				// A blank value leaves orderByColumns null.
				if (value.trim().length() > 0) {
					columnNames = value.split(",");
					result[i].orderByColumns = columnNames;
				}
			}
			return result;
		} catch (Exception e) {
			ErrorLogger.log(e);
			loadFailed = true;
			// Returns an empty configuration if anything goes wrong
			return new DatasetConfig[0];
		}
	}

	/**
	 * Removes a custom dataset.
	 *
	 * @param cd Dataset to remove.
	 */
	public static synchronized void remove(DatasetConfig cd) {
		DatasetConfig[] datasets = loadAll();
		// The array is sized for exactly one removal, so cd's id must be present exactly once
		// among the saved datasets.
		DatasetConfig[] newDatasets = new DatasetConfig[datasets.length - 1];
		// Copies all datasets to the new array, except
		// the one having the same ID that should be removed
		int c = 0;
		for (int i = 0; i < datasets.length; i++) {
			if (datasets[i].id != cd.id) {
				newDatasets[c++] = datasets[i];
			}
		}
		saveAll(newDatasets);
	}

	/**
	 * Adds a dataset to the list of available datasets.
	 *
	 * @param config Dataset to add.
	 */
	public static synchronized void save(DatasetConfig config) {
		DatasetConfig[] datasets = loadAll();
		// An id of -1 marks a new dataset. Any other id with no match leaves the list unchanged.
		if (config.id != -1) {
			// Searches for a dataset with the same ID
			// and replaces it with the new one in the list
			for (int i = 0; i < datasets.length; i++) {
				if (datasets[i].id == config.id) {
					datasets[i] = config;
					break;
				}
			}
		} else {
			// Generates a new identifier for the dataset
			long newId = 1;
			// The new id is one above the highest saved id and at least 1, so ids 2 and 7 give 8.
			// The caller's object receives it.
			for (int i = 0; i < datasets.length; i++) {
				if (datasets[i].id >= newId) {
					newId = datasets[i].id + 1;
				}
			}
			config.id = newId;
			// Adds the dataset to the list of available datasets
			DatasetConfig[] tmpDatasets = new DatasetConfig[datasets.length + 1];
			for (int i = 0; i < datasets.length; i++) {
				tmpDatasets[i] = datasets[i];
			}
			tmpDatasets[tmpDatasets.length - 1] = config;
			datasets = tmpDatasets;
		}
		saveAll(datasets);
	}
}
