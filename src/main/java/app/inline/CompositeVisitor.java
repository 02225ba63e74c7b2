/*
 * Runs two helper visitors over tree values, choosing the pair and the traversal rules from mode,
 * which is fixed at construction. In mode 0 only qualifying blocks reach TableLoader and
 * ReferenceRewriter, and descent passes through fragment and loop contents while class and element
 * nodes are skipped. In mode 1 the visitor walks a block's terms itself before handing the block
 * to ScriptResolver and InnerClassFixer, and other nodes use the base traversal.
 */
package app.inline;

import app.frames.TypeResolver;

import java.util.List;

import holder.BaseVisitor;

import app.tree.ClassNode;
import app.tree.LoopNode;
import app.tree.ValueNode;

import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.Term;

public class CompositeVisitor extends BaseVisitor {

	public final int mode;
	public Object first;
	public Object second;

	public CompositeVisitor(TypeResolver typeResolver, int mode) {
		this.mode = mode;
		switch (mode) {

		default:
			first = new TableLoader(typeResolver);
			second = new ReferenceRewriter(typeResolver);
			break;

		case 1:
			first = new ScriptResolver(typeResolver);
			second = new InnerClassFixer();
		}
	}
	
    @Override
    public void visitValue(ValueNode node) {
    	switch (mode) {
    	case 0:
    		Block box = (Block) node;
    		// Blocks whose context kind is below 49 are left untouched by both helpers.
    		if (box.context.kind >= 49) {
    			((TableLoader) first).walk(box.terms);
    			((ReferenceRewriter) second).visitValue(node);
    		}
    		break;
    	default:
    		List<Term> tryList = ((Block) node).terms;
    		if (tryList != null) {
    			// Nested terms are visited before the helpers see the block, so inner content is
    			// handled first.
    			walk(tryList);
    		}
    		((ScriptResolver) first).visitValue(node);
    		((InnerClassFixer) second).visitValue(node);
    	}
    }

	@Override
	public void visitFragment(FragmentNode item) {
		switch (mode) {
		case 0:
			ValueNode content = item.info;
			if (content != null) {
				content.accept(this);
			}
			break;

		default:
			super.visitFragment(item);
		}
	}

	@Override
	public void visitClass(ClassNode instr) {
		switch (mode) {
		case 0:
			break;

		default:
			super.visitClass(instr);
		}
	}

	@Override
	public void visitElement(ElementNode instr) {
		switch (mode) {
		case 0:
			break;

		default:
			super.visitElement(instr);
		}
	}

	@Override
	public void visitLoop(LoopNode instr) {
		switch (mode) {
		case 0:
			ValueNode content = instr.info;
			if (content != null) {
				content.accept(this);
			}
			break;

		default:
			super.visitLoop(instr);
		}
	}
}
