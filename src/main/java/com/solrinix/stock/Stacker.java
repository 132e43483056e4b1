package com.solrinix.stock;

/**
 * A stacker crane. column and layer are its position (negative = unknown); mode, status and
 * forkPos are raw codes (keys of the status painters); direction is TRUE forward, FALSE backward,
 * null standing; yDirection TRUE up, FALSE down, null standing; the low four bits of zDirection
 * give the fork movement (1, 2, 4, 8); signal holds the switch-signal bits.
 */
public class Stacker extends Device {
	private int column = -1;
	private int layer = -1;
	private Integer mode;
	private Integer status;
	private Integer forkPos;
	private Boolean direction;
	private Boolean yDirection;
	private int zDirection;
	private long signal;

	public Stacker(String id) {
		super(id);
	}

	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		Stacker s = (Stacker) d;
		setColumn(s.column);
		setLayer(s.layer);
		setMode(s.mode);
		setStatus(s.status);
		setForkPos(s.forkPos);
		setDirection(s.direction);
		setYDirection(s.yDirection);
		setZDirection(s.zDirection);
		setSignal(s.signal);
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int v) {
		int old = column;
		column = v;
		firePropertyChange("column", old, v);
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int v) {
		int old = layer;
		layer = v;
		firePropertyChange("layer", old, v);
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer v) {
		Integer old = mode;
		mode = v;
		firePropertyChange("mode", old, v);
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer v) {
		Integer old = status;
		status = v;
		firePropertyChange("status", old, v);
	}

	public Integer getForkPos() {
		return forkPos;
	}

	public void setForkPos(Integer v) {
		Integer old = forkPos;
		forkPos = v;
		firePropertyChange("forkPos", old, v);
	}

	public Boolean getDirection() {
		return direction;
	}

	public void setDirection(Boolean v) {
		Boolean old = direction;
		direction = v;
		firePropertyChange("direction", old, v);
	}

	public Boolean getYDirection() {
		return yDirection;
	}

	public void setYDirection(Boolean v) {
		Boolean old = yDirection;
		yDirection = v;
		firePropertyChange("yDirection", old, v);
	}

	public int getZDirection() {
		return zDirection;
	}

	public void setZDirection(int v) {
		int old = zDirection;
		zDirection = v;
		firePropertyChange("zDirection", old, v);
	}

	public long getSignal() {
		return signal;
	}

	public void setSignal(long v) {
		long old = signal;
		signal = v;
		firePropertyChange("signal", old, v);
	}
}
