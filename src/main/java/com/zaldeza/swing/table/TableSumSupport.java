/*
 * Keeps total and subtotal rows inside a DefaultTableModel's data vector, recognised by their
 * SumRowData type. enableAutoSum and reinstall detach the first registered instance found
 * (removing its sum rows), attach one, and run a full recalculation; unstall and disableAutoSum
 * detach and strip the rows. Every model event goes through tableChanged, which chooses how much
 * to recompute, calls addSumRows to strip old sum rows and rebuild subtotals and the total, then
 * fires row events so views refresh. The insideUpdate flag stops those self-fired events from
 * re-entering the calculation. Cell values are added through sumValue as MultiPartNumber.
 */
package com.zaldeza.swing.table;

import com.zaldeza.frame.client.Messages;
import com.zaldeza.util.MultiPartNumber;

import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * 侦听DefaultTableModel的变化，自动增加、更新、删除合计行<br>
 * 合计行以SumRowData类型保存在表格数据中，只对columnIndexToSum指定的列求和；<br>
 * 若指定了sumForModelColumns，则按这些列的连续相同值增加小计行。<br>
 */
public final class TableSumSupport implements
		javax.swing.event.TableModelListener {

	/**
	 * Model column indexes whose values are summed; negative entries are skipped.
	 */
	private int[] columnIndexToSum;
	/**
	 * The single grand total row, reused across recalculations and appended as the last data row
	 * whenever it counted at least one row.
	 */
	private final SumRowData totalSumRow;
	/**
	 * True while this listener changes the model; events arriving then return at once from
	 * tableChanged.
	 */
	private boolean insideUpdate;
	/**
	 * Grouping columns, outermost first; a subtotal closes whenever consecutive rows differ in one
	 * of them. Never null after construction.
	 */
	private int[] sumForModelColumns;

	/**
	 * Model column showing the total row's label, unless that column is summed.
	 */
	private int columnIndexForShowTotalSumRowID = 0;

	/**
	 * True inserts a subtotal row for every grouping level; false inserts only the innermost
	 * level's rows, though outer levels still accumulate into the total.
	 */
	public boolean rollup = true;

	public static TableSumSupport enableAutoSum(DefaultTableModel tm,
			int[] columnIndexToSum) {
		return enableAutoSum(tm, new int[0], columnIndexToSum);
	}

	public static TableSumSupport enableAutoSum(DefaultTableModel tm, int[] sumForModelColumns,
			int[] columnIndexToSum) {
		// Scans from the end and stops after the first TableSumSupport found.
		EventListener[] lsnrs = tm
				.getListeners(TableModelListener.class);

		for (int i = lsnrs.length - 1; i >= 0; i--) {
			if (lsnrs[i] instanceof TableSumSupport) {
				TableSumSupport tml = (TableSumSupport) lsnrs[i];
				tm.removeTableModelListener(tml);
				tml.removeSumRows(tm, null);
				break;
			}
		}
		TableSumSupport tml = new TableSumSupport(tm, sumForModelColumns, columnIndexToSum);
		tm.addTableModelListener(tml);
		// Runs a full calculation at once so sum rows appear before any edit.
		tml.tableChanged(new TableModelEvent(tm, 0, tm.getRowCount()));
		return tml;
	}

	public static void disableAutoSum(DefaultTableModel tm, TableSumSupport sumSupportLnr) {
		EventListener[] lsnrs = tm
				.getListeners(TableModelListener.class);
		for (int i = lsnrs.length - 1; i >= 0; i--) {
			// Acts only if this exact instance is registered on the model.
			if (lsnrs[i] == sumSupportLnr) {
				tm.removeTableModelListener(sumSupportLnr);
				sumSupportLnr.removeSumRows(tm, null);
				break;
			}
		}
	}

	/**
	 * 停止自动合计功能，移除合计行
	 * 
	 * @return 被移除的TableSumSupport，没有则为null
	 */
	public static TableSumSupport unstall(DefaultTableModel tm) {
		EventListener[] lsnrs = tm
				.getListeners(TableModelListener.class);
		TableSumSupport tss=null;
		for (int i = lsnrs.length - 1; i >= 0; i--) {
			if (lsnrs[i] instanceof TableSumSupport) {
				tss=(TableSumSupport) lsnrs[i];
				tm.removeTableModelListener(tss);
				tss.removeSumRows(tm, null);
				break;
			}
		}
		return tss;
	}

	/**
	 * 重用TableSum控制器来重新激活和更新对表格的更新事件的侦听；
	 * 
	 * @param tss
	 */
	public static void reinstall(DefaultTableModel tm, TableSumSupport tss) {
		// Fails before anything is detached, so a null argument leaves the current listener in
		// place.
		if (tss == null) {
			throw new NullPointerException();
		}
		EventListener[] lsnrs = tm
				.getListeners(TableModelListener.class);

		for (int i = lsnrs.length - 1; i >= 0; i--) {
			if (lsnrs[i] instanceof TableSumSupport) {
				TableSumSupport tml = (TableSumSupport) lsnrs[i];
				tm.removeTableModelListener(tml);
				tml.removeSumRows(tm, null);
				break;
			}
		}
		tm.addTableModelListener(tss);
		tss.tableChanged(new TableModelEvent(tm, 0,
				tm.getRowCount()));
	}

	private TableSumSupport(DefaultTableModel tm, int[] sumForModelColumns, int[] columnIndexToSum) {		
		// Both arrays are still null here, so neither setter triggers tableChanged, which would
		// need totalSumRow before it exists.
		setColumnIndexToSum(tm, columnIndexToSum);
		setSumForModelColumns(tm, sumForModelColumns);
		// Sized to the current column count; tableChanged resizes it on structure events.
		totalSumRow = new SumRowData(tm.getColumnCount());		
		totalSumRow.ID = Messages.getString("TableSumSupport.total");
	}

	/**
	 * @return 返回需要合计的列数组，值为原始表格模型的列号
	 */
	public int[] getColumnIndexToSum() {
		return columnIndexToSum;
	}

	/**
	 * 设置需要合计的列，该方法将触发整个表格重新合计
	 * 
	 * @param columnIndexOfModel
	 */
	public void setColumnIndexToSum(DefaultTableModel tm, int[] columnIndexOfModel) {
		int[] old = this.columnIndexToSum;
		this.columnIndexToSum = columnIndexOfModel;
		// A previous value means the object is already built, so the whole table is recalculated.
		if (old != null) {
			tableChanged(new TableModelEvent(tm, 0, tm
					.getRowCount()));
		}
	}

	public void setSumForModelColumns(DefaultTableModel tm, int[] modelColumns){
		int[] old = this.sumForModelColumns;
		// Null becomes an empty array so later length checks need no null test.
		this.sumForModelColumns = modelColumns==null?new int[0]:modelColumns;
		if (old != null) {
			tableChanged(new TableModelEvent(tm, 0, tm
					.getRowCount()));
		}
	}
	
	public int[] getSumForModelColumns(){
		return sumForModelColumns;
	}
	
	
	/**
	 * 有TableModelEvent参数，让侦听者判断出是表格更新还是排序改变，然后根据规则进行移除、增加合计行
	 */
	public void tableChanged(TableModelEvent e) {
		if (insideUpdate) {
			return;
		}

		// 合计行通过SumRowData类型来识别

		DefaultTableModel tm = (DefaultTableModel) e.getSource();

		insideUpdate = true;
		int type = e.getType();
		// Type -2 only strips the sum rows and clears the total, without recomputing.
		if (type == -2) { // 只移除合计行并清空总计
			if (removeSumRows(tm, null) > 0) {
				reset(this.totalSumRow, -1, this.columnIndexForShowTotalSumRowID);
			}
			insideUpdate = false;
			return;
		}

		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) { // 调整了结构，重新设定合计行的大小
			totalSumRow.setSize(tm.getColumnCount());
		}
		// With grouping columns, every column is treated as changed and the full total is rebuilt.
		int column = (sumForModelColumns.length>0?TableModelEvent.ALL_COLUMNS:e.getColumn()); 
		
		int oldRowCount = tm.getRowCount();
		
		// One row or none gets no sum rows; the total is only cleared.
		if (oldRowCount <= 1) {
			reset(this.totalSumRow, column, this.columnIndexForShowTotalSumRowID);
			insideUpdate = false;
			return;
		}

		int firstSubSumRow =-1;
		
		try {
			if (type == TableModelEvent.UPDATE) {
				// 判断是否是需要合计或分组的列进行了更新:
				if(column!=TableModelEvent.ALL_COLUMNS){
					int j;
					for (j = columnIndexToSum.length - 1; j >= 0
							&& columnIndexToSum[j] != column; j--)
						;
					if (j < 0) {
						for (j = sumForModelColumns.length - 1; j >= 0
								&& sumForModelColumns[j] != column; j--)
							;
						if (j < 0) { 
							insideUpdate = false;
							return;
						}
					}
				}
				// Both branches scan the whole data vector: a fromIndex of -1 becomes 0, and a
				// toIndex below fromIndex becomes the last row.
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					firstSubSumRow = addSumRows(tm, e.getFirstRow(), e.getLastRow(), column, true);
				} else {
					firstSubSumRow =addSumRows(tm, 0, -1, column, true);
				}
			} else if (type == TableModelEvent.INSERT) {
				// Two rows means no total row exists yet, so all rows are summed afresh; otherwise
				// only the inserted rows are added onto the kept total, e.g. total 10 plus an
				// inserted 5 gives 15.
				if(sumForModelColumns.length>0 || oldRowCount == 2){
					firstSubSumRow =addSumRows(tm, 0, -1, column, true);
				}
				else{
					firstSubSumRow =addSumRows(tm, e.getFirstRow(),
							e.getLastRow(), column, false);
				}
			} else if (type == TableModelEvent.DELETE) {
				// Deleted values are gone from the model, so the total cannot be reduced and is
				// rebuilt.
				firstSubSumRow =addSumRows(tm, 0, -1, column, true);
			}
		} catch (Throwable ex) {
			// Caught so insideUpdate is still cleared below.
			ex.printStackTrace();
		}

		int newRowCount = tm.getRowCount();
		
		// With grouping, existing rows may have shifted, so the old range is marked updated unless
		// the event already covered every row and column and the count changed; then the added or
		// removed sum rows are announced.
		if(sumForModelColumns.length>0 && firstSubSumRow>0){
			// 通知表格原有行已更新：
			if(e.getFirstRow()!=0 || e.getLastRow()!=oldRowCount || e.getColumn()!=TableModelEvent.ALL_COLUMNS  || newRowCount==oldRowCount){
				tm.fireTableRowsUpdated(0, oldRowCount);
			}
			
			if(newRowCount>oldRowCount){ //增加了合计行，
				tm.fireTableRowsInserted(oldRowCount-1,newRowCount-1);
			} else if (newRowCount < oldRowCount) {
				tm.fireTableRowsDeleted(oldRowCount-1,newRowCount-1);//删除了合计行：
			}
		}else if(newRowCount > oldRowCount){
			tm.fireTableRowsInserted(oldRowCount,newRowCount-1);;//新增行
		}else if(newRowCount < oldRowCount){
			tm.fireTableRowsDeleted(oldRowCount-1,newRowCount-1); //删除行
		} else if(this.sumForModelColumns.length==0){
			// Row count unchanged without grouping: only the last data row and the total are
			// redrawn, e.g. rows 8 and 9 of 10.
			tm.fireTableRowsUpdated(newRowCount-2,newRowCount-1);; //合计主列比如：合计
		}		
		
		this.insideUpdate = false;
	    
	}

	/**
	 * addSumRow
	 * 
	 * @return 返回增加合计行的第一行的位置，可用来提示用户
	 */
	private int addSumRows(DefaultTableModel tm, int fromIndex, int toIndex, int column,
			boolean reset) {
		int firstSubSumRow=-1;
		
		// Without summed columns it returns before existing sum rows are touched.
		if (columnIndexToSum.length < 1) {
			return firstSubSumRow;
		}

		SumRowData totalSumRow = this.totalSumRow;
		int[] columnIndexToSum = this.columnIndexToSum;

		Vector allData = tm.getDataVector();

		// Found by identity, since Vector.equals compares contents and a data row could equal the
		// total.
		int totalSumRowIndex = indexOf(allData, totalSumRow);
		int cntSumRowsRemoved = 0;
		if (totalSumRowIndex >= 0) {
			int[] startAndEndIndex = { fromIndex, toIndex };
			// The range is passed as an array so removeSumRows can shift it down past each removed
			// row above it.
			cntSumRowsRemoved = removeSumRows(tm, startAndEndIndex);
			fromIndex = startAndEndIndex[0];
			toIndex = startAndEndIndex[1];
		}
		
		int[] rollupColumns = this.sumForModelColumns;
		
		if (allData.size() <= 1) {
			return firstSubSumRow;
		}

		// False keeps the accumulated total, used for incremental inserts.
		if (reset) {
			reset(this.totalSumRow, column, this.columnIndexForShowTotalSumRowID);
		}

		// One accumulator per grouping level, labelled in the column just after its grouping
		// column.
		SumRowData[] subSums = null;
		if(rollupColumns.length>0){
			subSums=new SumRowData[rollupColumns.length];
			for(int j=0;j<subSums.length;j++){
				SumRowData one;
				subSums[j]=one=new SumRowData(tm.getColumnCount());
				one.ID=Messages.getString("TableSumSupport.subTotal");
				this.reset(one,column,rollupColumns[j]+1);
			}
		}

		if(fromIndex< 0){//未指定开始
			fromIndex = 0;
		}
		
		if(toIndex >= allData.size() || toIndex<fromIndex){
			toIndex = allData.size() - 1;
		}
		
		Vector rowVector = null;
		Vector lastRowVector = null;
		
		int rowIndex,subTotalRows=0;
		// The loop runs one step past toIndex with a null row, a sentinel that closes the open
		// groups.
		SUMALL:for(rowIndex=fromIndex;rowIndex <=toIndex+1; rowIndex++){
			
			if(rowIndex<=toIndex){
				rowVector = (Vector)allData.get(rowIndex);
			}else {
				rowVector=null;
			}
			
			// Sum rows this loop has inserted are skipped.
			if(rowVector instanceof SumRowData){
				continue;  //如果有合计行: 不进行合计
			}
			
			int j;
			if(subSums!=null){		
				int indexChanged;  //分组的
				
				// j becomes the outermost grouping level whose value differs from the previous row
				// (nulls match each other), -1 for no change or the first row, and 0 at the
				// sentinel so every level closes.
				if(rowVector==null) j=0;
				else if(lastRowVector!=null) {
					for(j=0;j<rollupColumns.length;j++){
						int subSumCol = rollupColumns[j];
						Object val;	
						if(((val= rowVector.get(subSumCol))!=null && !val.equals(lastRowVector.get(subSumCol))) ||(val==null && lastRowVector.get(subSumCol)!=null)){
							break;
						} 
					}
					if(rollupColumns.length==j) j=-1;
				}
				else j=-1;
		
				indexChanged=j;
				if(indexChanged>=0){//内外分组发生变化，需要进行合计行的添加
					// If the sentinel is reached with no subtotal yet inserted, the range was a
					// single group whose subtotals would repeat the total, so none are inserted.
					boolean onlyOneSubsum = indexChanged==0 && rowVector==null && subTotalRows==0;
					
					// Closes groups from the innermost level out to the changed level.
					for(j=rollupColumns.length-1;j>=indexChanged;j--){
						SumRowData one = subSums[j];
						
						if(one.rowCount>0){						
							
							for(int k=0;k<=j;k++){
								// Copies this level's and outer levels' grouping values from the
								// previous row, so an inner subtotal shows every key of its group.
								one.set(rollupColumns[k], lastRowVector.get(rollupColumns[k]));   //合计行上指出值 rollupColumns[k]、
							}
							if(!onlyOneSubsum){
								if(rollup || j==rollupColumns.length-1){
									if(allData.size()>rowIndex){
										// Inserting at rowIndex shifts later rows, so toIndex and
										// rowIndex advance to keep pointing at the same data; the
										// clone lets the accumulator be cleared and reused.
										toIndex++;
									}
									subTotalRows++;
									allData.add(rowIndex++, one.clone());
								}
								if(firstSubSumRow<0){
									// Records the data size at the first inserted subtotal;
									// tableChanged only tests whether it is above zero.
									firstSubSumRow=allData.size();
								}
							}
						}
						
						// The closed group's sums roll into the next outer level or, for the
						// outermost, into the total, whose rowCount then counts groups.
						SumRowData rowToAdd=j>0?subSums[j-1]:totalSumRow;
						for(int k=0;k<columnIndexToSum.length;k++){
							int columnIndex = columnIndexToSum[k];
							if (columnIndex >= 0) {
								if(rowVector == null || columnIndex < one.size()){
									Object cellValue=one.get(columnIndex);
									rowToAdd.set(columnIndex, sumValue(rowToAdd.get(columnIndex), cellValue));
								}
							}
						}
						rowToAdd.rowCount++;
						//2 让小计清理：
						this.reset(one,-1,rollupColumns[j]+1);
					}
				}

			}
			
			if(rowVector==null) break SUMALL; //结束
			
			boolean subAdd=false;
			boolean totalAdd=false;
			// Data rows add into the innermost subtotal when grouping; otherwise straight into the
			// total, limited to the changed column unless all columns changed.
			SumRowData one=subSums!=null?subSums[subSums.length-1]:null;
			for(int k=0;k<columnIndexToSum.length;k++){
				int columnIndex=columnIndexToSum[k];
				if (columnIndex >= 0 && columnIndex<rowVector.size() ) {
					try {
						// 累加到最内层的小计
						Object cellValue=rowVector.get(columnIndex);						
						if(one!=null)
						{
							one.set(columnIndex, sumValue(one.get(columnIndex), cellValue));
							if(!subAdd) subAdd=true;
						}
						// 没有小计时直接累加到总计
						else if (column == TableModelEvent.ALL_COLUMNS
								|| columnIndex == column) {
							totalSumRow.set(columnIndex, sumValue(totalSumRow.get(columnIndex),cellValue));
							if(!totalAdd) totalAdd=true;
						}
					} catch (Exception ex) {
						// A cell that cannot be added is printed and skipped; the other columns
						// still count.
						System.err.println(ex);
					}
				}
			}
			if(subAdd) one.rowCount++;
			if(totalAdd) totalSumRow.rowCount++;
			
			lastRowVector=rowVector;
		}
		
		// With no rows counted the total row is not appended.
		if (totalSumRow.rowCount == 0) {
			return firstSubSumRow; // 没有参与合计的行
		}
		allData.add(totalSumRow);
		return firstSubSumRow==-1?(allData.size()-1):firstSubSumRow;		
	}

	public void reset(SumRowData sumRow, int column, int indexOfID) {
		// Writes the label unless the target column is out of range or summed, then clears the
		// given column or, for ALL_COLUMNS, every other cell and zeroes rowCount; e.g.
		// reset(total, -1, 0) with summed {2,3} keeps only the label in cell 0.
		if (indexOfID >= 0 && indexOfID < sumRow.size()) {
			for (int i = 0; i < this.columnIndexToSum.length; i++) {
				if (indexOfID == this.columnIndexToSum[i]) {
					indexOfID = -1;
					break;
				}
			}
			if (indexOfID >= 0 && sumRow.get(indexOfID)!=sumRow.ID) {
				sumRow.set(indexOfID, sumRow.ID);
			}
		}
		for (int i = 0; i < sumRow.size(); i++) {
			if ((column == TableModelEvent.ALL_COLUMNS || i == column)
					&& i != indexOfID) {
				sumRow.set(i, null);
			}
		}
		if (column == TableModelEvent.ALL_COLUMNS)
			sumRow.rowCount = 0;
	}

	/**
	 * 做数字的合计算法
	 */
	public static MultiPartNumber sumValue(Object a, Object b)
			throws NumberFormatException {
		MultiPartNumber a_decimal;
		if (!(a instanceof MultiPartNumber)) {
			// Null and empty string count as missing: both missing gives null, one missing gives
			// the other, else a.add(b); other values are parsed from toString, which can raise the
			// declared NumberFormatException.
			if (a == null || "".equals(a)) {
				if (b == null || "".equals(b)) {
					return null;
				} else {
					a_decimal = null;
				}
			} else {
				a_decimal = new MultiPartNumber(a.toString());
			}
		} else {
			a_decimal = (MultiPartNumber) a;
		}

		MultiPartNumber b_decimal;
		if (!(b instanceof MultiPartNumber)) {
			if (b == null || "".equals(b)) {
				return a_decimal;
			} else {
				b_decimal = new MultiPartNumber(b.toString());
			}
		} else {
			b_decimal = (MultiPartNumber) b;
		}

		// b不为null；
		if (a_decimal != null) {
			return a_decimal.add(b_decimal);
		} else {
			return b_decimal;
		}

	}

	public static boolean isSumRow(DefaultTableModel tm, int rowIndex) {		 
		Vector allData = tm.getDataVector();
		// rowIndex indexes the raw data vector, so it must be a model row, not a view row.
		return allData.get(rowIndex) instanceof SumRowData;
	}

	/**
	 * 移除所有合计行
	 * 
	 * @return 移除的行数
	 */
	public int removeSumRows(DefaultTableModel tm, int[] rawRowIndex) {
		
		Vector dataVector = tm.getDataVector();
		int sizeBefore = dataVector.size();
		
		int deletedRows = 0;
		int lastestDeletedRow=-1;
		// Scans backwards so removals do not shift rows still to be visited; lastestDeletedRow
		// ends at the lowest removed index.
		for (int i = dataVector.size() - 1; i >= 0; i--) {
			if (dataVector.get(i) instanceof SumRowData) {
				dataVector.remove(i);
				lastestDeletedRow=i;
				deletedRows++;
				if (rawRowIndex != null) {
					for (int j = 0; j < rawRowIndex.length; j++) {
						// Each tracked index at or after a removed row drops by one; e.g. {5, 9}
						// with a sum row at 4 becomes {4, 8}.
						if (i <= rawRowIndex[j]) {
							rawRowIndex[j]--;
						}
					}
				}
			}
		}
		// Events are fired only without an index array; with one, the caller announces the changes
		// itself.
		if (rawRowIndex == null && deletedRows > 0) { 
			tm.fireTableRowsDeleted(dataVector.size()-1, sizeBefore-1);;
			
			if(dataVector.size()-1 >= lastestDeletedRow){//更新受影响的行：
				tm.fireTableRowsUpdated(lastestDeletedRow,dataVector.size()-1);				
			}
		}
		return deletedRows;
	}

	private int indexOf(List collection, Object target) {
		// Searches from the end, where the total row normally sits.
		for (int i = collection.size() - 1; i >= 0; i--) {
			if (target==collection.get(i)) {
				return i;
			}
		}
		return -1;
	}

	public void setColumnIndexToShowTotalSumRowID(int index) {
		int old=columnIndexForShowTotalSumRowID;
		columnIndexForShowTotalSumRowID=index;
		SumRowData sumRow = this.totalSumRow;
		// Moves the label: clears the old label cell unless summed, then writes the new one unless
		// summed or negative; no table event is fired.
		if(sumRow.size()>0){
			for(int i=0;i<this.columnIndexToSum.length;i++){
				if(old==this.columnIndexToSum[i]){
					old=-1;
				}
			}			
			if(old>=0){
				sumRow.set(old, null);
			}
			for(int i=0;i<this.columnIndexToSum.length;i++){
				if(index==this.columnIndexToSum[i]){
					return;
				}
			}
			if(index>=0){
				sumRow.set(index, sumRow.ID);
			}
		}
	}

	
}
