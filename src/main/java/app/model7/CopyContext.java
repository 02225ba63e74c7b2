/*
 * Holds two lookup maps shared during a deep copy, one from LabelStmt to LabelStmt and one from
 * Local to Local. Copy methods receive this context and call back into its map methods, so where a
 * map method stores its copy, a node reached twice yields the same copy. The visitor callbacks and
 * recordRename write string keys into the same maps through raw casts, so each map can hold mixed
 * key types.
 */
package app.model7;

import app.model.ClassType;
import app.model.MemberType;

import descriptor2.BoundText;
import descriptor2.NodeVisitor;
import descriptor2.TextList;
import descriptor2.TextNode;

import app.typing.Typed;

import com.googlecode.dex2jar.ir.expr.Local;

import com.googlecode.dex2jar.ir.stmt.LabelStmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyContext implements NodeVisitor {
	public Map<LabelStmt, LabelStmt> typeMap;
	public Map<Local, Local> annotationMap;

	public String getOldName(String newName) {
		return (String) ((Map) annotationMap).get(newName);
	}

	/**
	 * Memoizes: the first call clones the Local and stores the clone, and later calls with the
	 * same key return that stored clone.
	 */
	public Local mapAnnotation(Local at) {
		Local at2 = annotationMap.get(at);
		if(at2 == null) {
			annotationMap.put(at, at2 = (Local)at.clone());
		}
		return at2;
	}

	/**
	 * The lookup runs before the null check, which a HashMap allows; on a miss the copy comes from
	 * e.copy(this) and is not stored, so each miss gives a new copy.
	 */
	public ClassType mapElement(ClassType e) {
		ClassType elt = (ClassType) ((Map) typeMap).get(e);
		if(elt == null) {
			if(e == null) {
				return null;
			}
			return e.copy(this);
		}
		return elt;
	}

	public MemberType mapTarget(MemberType t) {
		MemberType t2 = (MemberType) ((Map) annotationMap).get(t);
		return t2 == null ? t.copy(this) : t2;
	}

	@Override
	public void visitText(TextNode t) {
		((Map) typeMap).put(t.text, null);
	}

	@Override
	public void visitTextList(TextList t) {
		for(TextNode tn : t) {
			tn.accept(this);
		}
	}

	/**
	 * Writes both directions, old to new in typeMap and new to old in annotationMap, which
	 * getNewName and getOldName then read.
	 */
	public void recordRename(String oldName, String newName) {
		((Map) typeMap).put(oldName, newName);
		((Map) annotationMap).put(newName, oldName);
	}

	public LabelStmt mapType(LabelStmt t) {
		// An unmapped LabelStmt gets a new empty LabelStmt, stored so later lookups return it.
		LabelStmt u = typeMap.get(t);
		if(u == null) {
			typeMap.put(t, u = new LabelStmt());
		}
		return u;
	}

	@Override
	public void visitBound(BoundText b) {
		((Map) typeMap).put(b.text, null);
		((Map) annotationMap).put(b.text, b.binding);
	}

	public <X extends Typed<X>> List<X> copyAll(List<X> l) {
		List<X> ll = new ArrayList<X>();
		for(X tj : l) {
			X ll2 = tj.copy(this);
			ll.add(ll2);
		}
		return ll;
	}

	public String getNewName(String oldName) {
		return (String) ((Map) typeMap).get(oldName);
	}

	// Variant 2 leaves both maps unset; every other variant creates empty ones
	public CopyContext(int variant) {
		if (variant != 1) {
			if (variant != 2) {
				if (variant != 3) {
					typeMap = new HashMap<LabelStmt, LabelStmt>();
					annotationMap = new HashMap<Local, Local>();
					return;
				}
				typeMap = new HashMap<LabelStmt, LabelStmt>();
				annotationMap = new HashMap<Local, Local>();
				return;
			}
			typeMap = null;
			annotationMap = null;
			return;
		}
		typeMap = new HashMap<LabelStmt, LabelStmt>();
		annotationMap = new HashMap<Local, Local>();
	}

	public CopyContext(Map<LabelStmt, LabelStmt> typeMap) {
		this.typeMap = typeMap;
		this.annotationMap = new HashMap<Local, Local>();
	}

	public CopyContext(Map<LabelStmt, LabelStmt> typeMap, Map<Local, Local> annotationMap) {
		this.typeMap =  typeMap;
		this.annotationMap = annotationMap;
	}
}
