/*
 * Holds one row's items both in insertion order and in a TreeMap keyed by name, so a column can be
 * read by position or by name. add and setRow keep the two views in step. With a repeated name the
 * list keeps every item but the map holds only the last. getColumn(String) returns null for an
 * unknown name.
 */
package br.com.bribevia.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class RowDS {

    private List<ItemDS> row = new Vector<ItemDS>();
    private Map<String, ItemDS> data = new TreeMap<String, ItemDS>();

    public void add(ItemDS item) {
        row.add(item);
        data.put(item.getName(), item);
    }

    public ItemDS[] toArray() {
        ItemDS[] itens = new ItemDS[row.size()];
        itens = row.toArray(itens);
        return itens;
    }

    public ItemDS[] getArray() {
        return toArray();
    }

    public Map<String, ItemDS> getData() {
        return data;
    }

    public Object getColumn(String name) {
        ItemDS item = data.get(name);
        return item != null ? item.getValue() : null;
    }

    public Object getColumn(int pos) {
        ItemDS item = row.get(pos);
        return item != null ? item.getValue() : null;
    }

    public List<ItemDS> getRow() {
        return row;
    }

    public void setRow(List<ItemDS> row) {
        this.row = row;
        data.clear();
        for (ItemDS item : row) {
            data.put(item.getName(), item);
        }
    }

    @Override
    public String toString() {
        // Shows only the first item, and an empty row throws IndexOutOfBoundsException.
        return row.get(0).toString();
    }

}
