package com.almenix.nfx.wizard;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A TableModel for a JTable that is managed by the Wizard class.
 * The model is loaded from a ResultSet.
 * @see Wizard
 *
 *@.base javax.swing.table.AbstractTableModel
 **/
public class WizardTableModel extends AbstractTableModel 
                              implements Serializable {
  public static final long serialVersionUID = -6889410872158417272L;

/**
 * The db ResultSet read to load this table model.
 **/
  private transient ResultSet dmResultSet = null;
  
/**
 * An array of the decoded column titles
 **/
  String[] dmColumnNames = new String[0];
  
/**
 * An array of class types for the columns
 **/
  Class[] dmColumnTypes = new Class[0];

/**
 * A Vector of row Vectors, each holding the values of one row.
 **/
  Vector dmRows = new Vector();

/**
 * The result set metadata
 **/
  private transient ResultSetMetaData dmMetaData;

/**
 * Contructs a WizardTableModel instance
 **/
  public WizardTableModel ( ) { }

/**
 * Contructs a WizardTableModel instance
 **/
  public WizardTableModel ( ResultSet cursor)  
                            throws java.sql.SQLException 
  {
    load(cursor);
  }

/**
 * Load the Table model with the data in the cursor;
 **/
  public void load ( ResultSet cursor) throws java.sql.SQLException 
  {
    // Rows are rebuilt on every call, so loading a new cursor replaces the previous contents
    // rather than appending to them.
    dmRows.removeAllElements();
    dmResultSet = cursor;
    dmMetaData = dmResultSet.getMetaData();
    int length = dmMetaData.getColumnCount();
    // Names must be filled before rows are read, because the row loop bounds itself by
    // getColumnCount(), which is the length of this array.
    dmColumnNames = new String[length];
    for (int i=0; i < length; i++) 
    {
      // JDBC columns are numbered from 1, table columns from 0.
      dmColumnNames[i] = dmMetaData.getColumnLabel(i+1);
    }
    dmRows = new Vector();
    while (dmResultSet.next()) 
    {
      Vector vecRow = new Vector();
      for (int i=1; i<=getColumnCount(); i++) 
      {
        vecRow.addElement(dmResultSet.getObject(i));
      }    
      dmRows.addElement(vecRow);
    }
    // JTable treats a null event as a full structure change, so both the headers and the rows are
    // refreshed.
    fireTableChanged(null);
  }

  public void close () throws SQLException { }
  
/**
 * Finalizes the object by calling close() and then
 * the superclass finalizer.
 * @exception Throwable
**/
  protected void finalize( ) throws Throwable {

    close();

    super.finalize();

  }
  public String getColumnName(int pos) 
  {
    // A null label shows as an empty header.
    if (dmColumnNames[pos] != null) 
    {
      return dmColumnNames[pos];
    } 
    else 
    {
      return "";
    }
  }
  
  public Class getColumnClass(int columnIndex) 
  {
  	int iColumnType;
  	try {
      // The table column index is shifted by one to reach the 1-based JDBC column. If the metadata
      // cannot answer, the column falls back to the base class type.
      iColumnType = dmMetaData.getColumnType(columnIndex+1);
  	}
  	catch(java.sql.SQLException e) {
  		return super.getColumnClass(columnIndex);
  	}
  	switch( iColumnType ) {
      case java.sql.Types.BIGINT:
        return Long.class; 
      case java.sql.Types.BIT:
        return Boolean.class;
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR:
      case java.sql.Types.LONGVARCHAR:
        return String.class;
      case java.sql.Types.TINYINT:
      case java.sql.Types.SMALLINT:
      case java.sql.Types.INTEGER:
      	return Integer.class;
      case java.sql.Types.DOUBLE:
      case java.sql.Types.FLOAT:
      	return Double.class;
      case java.sql.Types.DATE:   
      	return Date.class;
      default:
      	return Object.class;
  	}
  }

  public boolean isCellEditable ( int rowIndex, int columnIndex)  
  {
    try {
      // The row index is ignored, so editability is decided per column by the driver.
      return dmMetaData.isWritable(columnIndex+1);
    } catch(java.sql.SQLException e) {
      return false;
    }
  }
  
  public int getColumnCount() { return dmColumnNames.length; }

  public int getRowCount() { return dmRows.size(); }

  public Object getValueAt(int rowIndex, int columnIndex)  
  {
    // Each row Vector holds exactly getColumnCount() values, in column order.
    Vector vColumns = (Vector)dmRows.elementAt(rowIndex);
    return vColumns.elementAt(columnIndex);
     
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // An edit of a writable column is kept in the row Vector.
    ((Vector)dmRows.elementAt(rowIndex)).setElementAt(aValue, columnIndex);
    fireTableCellUpdated(rowIndex, columnIndex);
  }

}
