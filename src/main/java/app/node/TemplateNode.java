/*
 * Extends CompositeNode with a template reference, a list of parameter types and an optional
 * ReferenceInfo argument, all written as a prefix before the inherited header-and-items output.
 * render picks one of three prefix forms. It then nests the inherited output between fixed pieces
 * with one level of indentation.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;
import app.types.TypeNode;

public final class TemplateNode extends CompositeNode
{
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x1D9C,
			(short)0x1D9E,
			(short)0x1D8B,
			(short)0x1D9C,
			(short)0x1D97,
			(short)0x1362,
			(short)0x1367,
			(short)0x1331,
			(short)0x04D6,
			(short)0x04DE,
			(short)0x0D20,
			(short)0x0D7C,
			(short)0x0D20,
			(short)0x18E0,
			(short)0x18BB,
			(short)0x00D3,
		};
	}

	public TypeNode template;
	public final FreezableList<TypeNode> parameters;
	public ReferenceInfo argument;

	private static String decode(int offset, int limit, int chunk)
	{
		var chars = new char[limit - offset];
		
		for (var i = 0; i < limit - offset; ++i)
		{
			chars[i] = (char)(encoded[offset + i] ^ chunk);
		}
		
		return new String(chars);
	}

	@Override
	public final void render(Emitter emitter)
	{
		emitter.append(decode(0, 5, 0x1DFF));
		
		// Parameters take precedence, so a non-empty parameters list means template is never
		// written; when parameters is empty and template is null, only the opening piece comes
		// before the body.
		var countZero = parameters.isEmpty();
		var parens = decode(5, 8, 0x1342);
		var text = decode(8, 10, 0x04F6);
		
		if (!countZero)
		{
			emitter.append(text);
			var parameterCount = parameters.size();
			
			for (var parameterIndex = 0; parameterIndex < parameterCount; ++parameterIndex)
			{
				var parameter = parameters.get(parameterIndex);
				
				// A separator goes before every parameter except the first, so three parameters
				// get two separators.
				if (parameterIndex != 0)
				{
					emitter.append(decode(10, 13, 0x0D00));
				}
				
				// Each parameter is emitted as a reference pairing its name with the TypeNode
				// itself.
				emitter.appendReference(parameter.getName(), parameter);
			}
			
			if (argument != null)
			{
				// The argument is written as a reference whose text is a fixed decoded piece and
				// whose target is the argument's title.
				emitter.appendReference(parens, argument.title);
			}
			
			// Closes the group opened by text, and it is written in both branches that write text.
			emitter.writeChar(')');
		}
		else if (template != null)
		{
			emitter.append(text);
			emitter.appendReference(template.getName(), template);
			
			if (argument != null)
			{
				emitter.appendReference(parens, argument.title);
			}
			
			emitter.writeChar(')');
		}
		
		emitter.append(decode(13, 15, 0x18C0));
		emitter.indent();
		super.render(emitter);
		emitter.dedent();
		emitter.append(decode(15, 16, 0x00AE));
	}

	public TemplateNode()
	{
		this.parameters = new FreezableList<>();
	}
}
