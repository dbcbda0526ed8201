/*
 * Holds one list of medical records: the outer object wraps the list, and each static nested
 * Bingli exposes its fields only through getters. Nothing in these classes writes the fields.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Medical records from sickerController.do?getMedListByFamily: data is a list of Bingli.
 */
public class BinglisInfo {
	private List<Bingli> data;

	public List<Bingli> getData() {
		return data;
	}

	/**
	 * Static, so a Bingli can be created without an enclosing BinglisInfo.
	 */
	public static class Bingli {
		private int id;
		private int dcid;
		private String recordName;
		private String chief;
		private String diagnosis;
		private String treatMent;
		private String recordDate;

		public int getId() {
			return id;
		}

		public int getDcid() {
			return dcid;
		}

		public String getRecordName() {
			return recordName;
		}

		public String getChief() {
			return chief;
		}

		public String getDiagnosis() {
			return diagnosis;
		}

		public String getTreatMent() {
			return treatMent;
		}

		public String getRecordDate() {
			return recordDate;
		}
	}
}
