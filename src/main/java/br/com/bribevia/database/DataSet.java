/*
 * Holds result rows in a Vector in the order added. add and size go through getList, so after
 * setList they act on the new list.
 */
package br.com.bribevia.database;

import java.util.List;
import java.util.Vector;

public class DataSet {

    private List<RowDS> list = new Vector<RowDS>();

    public void add(RowDS row) {
        getList().add(row);
    }

    public int size() {
        return getList().size();
    }

    public List<RowDS> getList() {
        return list;
    }

    public void setList(List<RowDS> list) {
        this.list = list;
    }

}
