package app.inline;

import app.frames.TypeResolver;

import java.util.List;

import holder.BaseVisitor;

import app.tree.ClassNode;
import app.tree.LoopNode;
import tree.ValueNode;

import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.FragmentNode;
import layout.Term;

public class CompositeVisitor extends BaseVisitor {

	public final int mode;
	public Object first;
	public Object second;

	public CompositeVisitor(TypeResolver typeResolver, int mode) {
		this.mode = mode;
		// Mode 1 builds the resolver/fixer pair; every other mode builds the loader/rewriter pair.
		// The visit methods treat mode 0 as the loader/rewriter mode.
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
    public void visitBlockMode(ValueNode node) {
    	switch (mode) {
    	case 0:
    		Block box = (Block) node;
    		// Blocks with version below 49 skip both passes. Terms are loaded before the rewriter
    		// runs.
    		if (box.context.version >= 49) {
    			((TableLoader) first).loadTerms(box.terms);
    			((ReferenceRewriter) second).visitBlockMode(node);
    		}
    		break;
    	default:
    		// The terms are visited first, then the resolver and the fixer run in that order.
    		List<Term> tryList = ((Block) node).terms;
    		if (tryList != null) {
    			visitAll(tryList);
    		}
    		((ScriptResolver) first).visitBlockMode(node);
    		((InnerClassFixer) second).visitBlockMode(node);
    	}
    }

	@Override
	public void visitCaseItem(FragmentNode item) {
		switch (mode) {
		case 0:
			ValueNode content = item.content;
			if (content != null) {
				content.accept(this);
			}
			break;

		default:
			super.visitCaseItem(item);
		}
	}

	@Override
	public void visitLoadBlock(ClassNode instr) {
		switch (mode) {
		case 0:
			break;

		default:
			super.visitLoadBlock(instr);
		}
	}

	@Override
	public void visitRangeItem(ElementNode instr) {
		switch (mode) {
		case 0:
			break;

		default:
			super.visitRangeItem(instr);
		}
	}

	@Override
	public void visitStoreBlock(LoopNode instr) {
		switch (mode) {
		case 0:
			ValueNode content = instr.content;
			if (content != null) {
				content.accept(this);
			}
			break;

		default:
			super.visitStoreBlock(instr);
		}
	}
}
