package com.solrinix.stock;

import java.io.Serializable;
import java.util.List;

/**
 * One storage cell, identified by its code kwbh, the digits of line, column and layer run
 * together. Line and layer take a third of the digits each (rounded down) and the column the
 * rest: "011" is line 0, column 1, layer 1; "010503" is line "01", column "05", layer "03";
 * "0100503" is line "01", column "005", layer "03".
 */
public class StockCell implements Serializable {
	/** Lock mark of a cell locked by hand; UNLOCKED marks a free one, any other mark an automatic lock. */
	public static final String MANDATORY = "1";
	public static final String UNLOCKED = "0";
	private final String kwbh;
	private float zyl;
	private String sbh;
	private String kwlx;
	private String zlzt;
	private String tpbh;
	private String wzlb;
	private List kcxx;

	public StockCell(String kwbh) {
		this.kwbh = kwbh;
	}

	public String getKwbh() {
		return kwbh;
	}

	public String getLine() {
		return kwbh.substring(0, kwbh.length() / 3);
	}

	public String getLineNo() {
		return getLine();
	}

	public String getColumn() {
		return kwbh.substring(kwbh.length() / 3, kwbh.length() - kwbh.length() / 3);
	}

	public String getLayer() {
		return kwbh.substring(kwbh.length() - kwbh.length() / 3);
	}

	/** Occupancy, 0 (empty) to 1 (full). */
	public float getZyl() {
		return zyl;
	}

	public void setZyl(float zyl) {
		this.zyl = zyl;
	}

	/** Lock mark, compared with MANDATORY and UNLOCKED; null when unknown. */
	public String getSbh() {
		return sbh;
	}

	public void setSbh(String sbh) {
		this.sbh = sbh;
	}

	/** Cell type, "0", "1" or "2". */
	public String getKwlx() {
		return kwlx;
	}

	public void setKwlx(String kwlx) {
		this.kwlx = kwlx;
	}

	/** Quality state of the goods, "0", "1" or "2". */
	public String getZlzt() {
		return zlzt;
	}

	public void setZlzt(String zlzt) {
		this.zlzt = zlzt;
	}

	/** Pallet number. */
	public String getTpbh() {
		return tpbh;
	}

	public void setTpbh(String tpbh) {
		this.tpbh = tpbh;
	}

	/** Goods category. */
	public String getWzlb() {
		return wzlb;
	}

	public void setWzlb(String wzlb) {
		this.wzlb = wzlb;
	}

	/** Stock rows, each a List {description, quantity, Date stored in, pallet number}. */
	public List getKcxx() {
		return kcxx;
	}

	public void setKcxx(List kcxx) {
		this.kcxx = kcxx;
	}

	public boolean equals(Object o) {
		return o instanceof StockCell && kwbh.equals(((StockCell) o).kwbh);
	}

	public int hashCode() {
		return kwbh.hashCode();
	}

	public String toString() {
		return kwbh;
	}
}
