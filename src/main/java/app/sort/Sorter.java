/*
 * Each item is used directly if it is a ClassInfo, or else looked up by type; a ChainedException
 * skips that class. Fields are grouped by raw name in declaration order. Every group of two or
 * more gets the labels name_1, name_2 and so on, in that order. A class with any renamed group
 * gets a single addError(Directive.authorization) call.
 */
package app.sort;

import app.config.ChainedException;
import app.config.Directive;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.typemodel.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import renaming.Config;

/**
 * Before classes are written: fields of one class that share a name (a class file may hold
 * fields of different types under one name, Java source may not) get distinct names, the name
 * with the field's position among them, and the class notes that members were renamed.
 */
public class Sorter {
	/** classes holds ClassInfo objects or the types of the classes. */
	public static void sort(Config config, Collection<?> classes) {
		for (Object item : classes) {
			ClassInfo info;
			try {
				// Any item that is not a ClassInfo is cast to Type, so an item of any other kind
				// throws ClassCastException.
				info = item instanceof ClassInfo ? (ClassInfo) item : config.findClass((Type) item);
			} catch (ChainedException e) {
				continue;
			}
			// LinkedHashMap keeps first-seen order, so the numbering follows the order of
			// info.fields.
			Map<String, List<ElementWriter>> byName = new LinkedHashMap<>();
			for (ElementWriter field : info.fields)
				byName.computeIfAbsent(field.getRawName(), name -> new ArrayList<>()).add(field);
			boolean renamed = false;
			for (List<ElementWriter> same : byName.values()) {
				// A name used only once keeps its label untouched.
				if (same.size() < 2)
					continue;
				for (int i = 0; i < same.size(); i++) {
					ElementWriter field = same.get(i);
					// Example: two fields named a are labelled a_1 and a_2. Only label is written;
					// the raw names stay as they were.
					field.label = field.getRawName() + "_" + (i + 1);
				}
				renamed = true;
			}
			if (renamed)
				info.addError(Directive.authorization);
		}
	}
}
