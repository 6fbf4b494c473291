package br.com.jalvitia.dao.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure of the schema: its name and its parameters, each as a Field with its Java
 * type.
 */
public class Procedure implements Serializable {

	private String name;
	private List<Field> parameters = new ArrayList<Field>();

	public Procedure(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Field> getParameters() {
		return parameters;
	}
}
