/*
 * Holds a constant-pool entry that names a member. It is built either from raw pool indexes, which
 * resolve later turns into owner, name and descriptor strings, or directly from those strings.
 * Index-built entries are checked by validate only at the end of resolve, because their descriptor
 * is unknown until then, while string-built entries are checked at once. Equality compares tag,
 * name and descriptor, and also owner for every tag except 12.
 */
package app.constant;

import androidx.appcompat.widget.y_2;

public class ConstantMethodRef extends ConstantEntry {
	@Override
	public void resolve(final y_2 collector) {
		// Tag 12 reads both strings straight from the entries collector.T gives: classIndex
		// supplies the name and nameAndTypeIndex the descriptor.
		if (this.tag == 12) {
			this.name = (String) collector.T(this.classIndex).value;
			this.descriptor = (String) collector.T(this.nameAndTypeIndex).value;
		} else {
			final ConstantMethodRef method;
			// Tag 15 copies owner, name and descriptor from the entry collector.R returns, as that
			// entry holds them now, so that entry needs resolving first for them to be set.
			if (this.tag == 15) {
				method = collector.R(this.nameAndTypeIndex);
				this.owner = method.owner;

			} else {
				// Tag 18 leaves owner unset, while the remaining tags take owner from the string
				// under classIndex.
				if (this.tag != 18)
					this.owner = (String) collector.T(this.classIndex).value;
				method = collector.R(this.nameAndTypeIndex);
			}
			this.name = method.name;
			this.descriptor = method.descriptor;

		}
		validate();
	}

	public ConstantMethodRef (final int tag, final int classIndex, final int nameAndTypeIndex) {
		super(tag);
		this.classIndex = classIndex;
		this.nameAndTypeIndex = nameAndTypeIndex;
	}

	public ConstantMethodRef (final int tag, final String owner, final String name, final String descriptor) {
		super(tag);
		this.owner = owner;
		this.name = name;
		this.descriptor = descriptor;
		// The strings are known here, so the check runs at once and a malformed descriptor makes
		// construction fail.
		validate();

	}

	@Override
	public boolean equals (final Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ConstantMethodRef))
			return false;
		final ConstantMethodRef entry = (ConstantMethodRef) object;
		// Objects.equals lets a null owner, as tag 18 leaves it, match another null owner.
		if (this.tag == entry.tag && this.name.equals(entry.name) && this.descriptor.equals(entry.descriptor))
			return this.tag == 12 || java.util.Objects.equals(this.owner, entry.owner);
		return false;
	}

	public final void validate () {
		// Because && binds tighter than ||, the classIndex test applies only to tag 15, and tags
		// 10, 11 and 18 are always checked. For example "(I)V" passes, "I" fails on length and
		// "I)V" fails on its first character.
		if (this.tag == 10 || this.tag == 11 || this.tag == 18
				|| this.tag == 15 && this.classIndex != 1 && this.classIndex != 3) {
			// the descriptor has to start with '(' and contain ')'
			final int split = this.descriptor.indexOf(41);
			if (this.descriptor.length() < 2 || split < 0 || this.descriptor.charAt(0) != '(')
				throw new IllegalArgumentException(androidx.activity.result.a_2.a(decode(0, 20, 8932)).append(this.descriptor).append(decode(20, 29, 6312)).append(this.tag)
						.append(decode(29, 43, 308)).append(this.owner).append(decode(43, 59, 2593)).append(this.name).toString());
		}
	}

	/**
	 * Rebuilds a message fragment by XOR-ing each short of scrambled from start up to, but not
	 * including, end with xorSeed.
	 */
	private static String decode (final int start, final int end, final int xorSeed) {
		final char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++)
			result[i] = (char) (scrambled[start + i] ^ xorSeed);
		return new String(result);
	}

	private static short scrambled[] = { 8877, 8842, 8850, 8837, 8840, 8845, 8832, 8900, 8832, 8833, 8855, 8839, 8854, 8845, 8852, 8848, 8843, 8854, 8926, 8900, 6291, 6280,
			6364, 6353, 6360, 6349, 6280, 6293, 6280, 271, 276, 343, 344, 341, 327, 327, 346, 341, 345, 337, 276, 265, 276, 2586, 2561, 2628, 2637, 2628, 2636, 2628, 2639,
			2645, 2639, 2624, 2636, 2628, 2561, 2588, 2561 };
	/**
	 * Raw pool indexes read by resolve; for tag 15, classIndex also decides whether validate
	 * checks the descriptor.
	 */
	public int classIndex;
	public int nameAndTypeIndex;
	public String owner;
	public String name;
	public String descriptor;
}
