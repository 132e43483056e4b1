package com.solrinix.stock;

import java.io.Serializable;

/**
 * A storage instruction: move a pallet from a cell (outbound), to a cell (inbound), or between two
 * cells, through an entrance (producer). The server numbers it and reports its status and the
 * device executing it.
 */
public class Instruction implements Serializable {
	public static final int READY = 0;
	public static final int BUSY = 1;
	public static final int FULL_IN = 2;
	public static final int FINISHED = 3;
	private final int no;
	private int jobNo;
	private String producer;
	private String type;
	private StockCell from;
	private StockCell to;
	private int status = READY;
	private String carrierLoc;
	private String carrier;
	private long startToExecuteTime;
	private String remark;
	private boolean secureCheck;
	public int priority;
	/** Count of empty pallets. */
	public short emptySalvers;

	/** no is 0 for a new instruction; the server gives the number. */
	public Instruction(int no) {
		this.no = no;
	}

	public int getNo() {
		return no;
	}

	public int getJobNo() {
		return jobNo;
	}

	public void setJobNo(int jobNo) {
		this.jobNo = jobNo;
	}

	/** The entrance name. */
	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public StockCell getFrom() {
		return from;
	}

	public void setFrom(StockCell from) {
		this.from = from;
	}

	public StockCell getTo() {
		return to;
	}

	public void setTo(StockCell to) {
		this.to = to;
	}

	/** One of READY, BUSY, FULL_IN, FINISHED. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** ID of the device executing it, or null. */
	public String getCarrierLoc() {
		return carrierLoc;
	}

	public void setCarrierLoc(String carrierLoc) {
		this.carrierLoc = carrierLoc;
	}

	/** Pallet number. */
	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/** Time (ms) execution started; 0 or less when not started. */
	public long getStartToExecuteTime() {
		return startToExecuteTime;
	}

	public void setStartToExecuteTime(long startToExecuteTime) {
		this.startToExecuteTime = startToExecuteTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** Whether the layer height safety check is to be run. */
	public boolean isSecureCheck() {
		return secureCheck;
	}

	public void setSecureCheck(boolean secureCheck) {
		this.secureCheck = secureCheck;
	}
}
