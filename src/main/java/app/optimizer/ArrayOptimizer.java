package app.optimizer;

import app.model7.MethodDecl;

import cells.Cells;

import codec.BaseVisitor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import s3.ArrayAccess;
import s3.Constant;
import s3.Location;
import s3.Target;

import t3.Cell;
import t3.Links;
import t3.Region;
import t3.Request;

import u3.Algorithms;
import u3.WorkQueue;

/**
 * Class that optimizes arrays.  Arrays that are only filled or stored into
 * at constant indexes are replaced by their individual elements.
 */
public class ArrayOptimizer
	extends BaseVisitor
{
	/**
	 * Read only by decodeString; each entry yields one char after XOR with the key, so the ranges
	 * passed to it must stay within this table.
	 */
	private static short[] ENCODED_CHARS = { 1660, 1647, 1647, 1660, 1636, 1597, 1652, 1646, 1597, 1640, 1646, 1656, 1657, 1597, 1648, 1640, 1649, 1641, 1652, 1645, 1649, 1656, 1597, 1641, 1652, 1648, 1656, 1646 };

	/**
	 * Optimize the arrays in a method.  This method optimizes arrays that
	 * consist strictly of constant writes and reads.
	 */
	public boolean optimizeArrays(MethodDecl decl)
	{
		// Fills are ALLOC cells; their second operand must be a Constant wrapping a Java array,
		// since Array.getLength is applied to it.
		Cell.Kind CONST_ARRAY = Cell.Kind.ALLOC;
		// Keys are array Locations and values ArrayInfo, as the casts below require; without
		// annotations it stays empty and the method returns false.
		HashMap map = new HashMap();
		ArrayInfo array;

		// Check if there are annotations.
		if (decl.annotations.size() != 0) {
			// Perform the standard analysis such that we can collect
			// the array data.
			Algorithms.analyze(decl);

			// Remap the array indexes before sniffing to make sure that the
			// indexing is contiguous.
			Algorithms.visitNodes(decl, new IndexRemapVisitor(map, 0));

			// Check if arrays were found.
			if (map.size() > 0) {
				// Go through any bounds and check for access to them.  If any exists,
				// these are definitely not fixed arrays.
				HashSet fixedSet = new HashSet();

				// Every Location a bound request names, as its location or as an operand, is
				// dropped from map; the casts require all of them to be Locations.
				if (decl.bounds != null) {
					// Mark any arrays as requested.
					for (Region region : decl.bounds) {
						List<Request> requests = region.requests;
						if (requests != null) {
							for (Request request : requests) {
								fixedSet.add((Location)request.location);

								Target[] references = request.value.operands();
								for (Target reference : references)
									fixedSet.add((Location)reference);
							}
						}
					}
				}

				if (fixedSet.size() > 0) {
					// Remove all of the reflected arrays.
					Iterator iterator = fixedSet.iterator();
					// Removing a key that is not in map has no effect.
					while (iterator.hasNext())
						map.remove(iterator.next());
				}
			}
		}

		if (map.size() == 0) {
			return false;
		}

		// Check that every array is written exactly once at each index.
		BitSet indexSet = new BitSet();
		// indexSet holds the indexes covered so far for one array and is cleared after each one.
		Iterator iterator = map.entrySet().iterator();

		while (iterator.hasNext()) {
			// Get the array.
			array = (ArrayInfo)((Map.Entry)iterator.next()).getValue();

			// Loop through the readers and extract their bits.
			boolean dynamicAccess = false;
			Iterator readerIterator = array.readers.iterator();
			Cell reader;

			while (readerIterator.hasNext()) {
				// Get the reader.
				reader = (Cell)readerIterator.next();

				// Check if it's a fill or a store.
				if (reader.kind == CONST_ARRAY) {
					// A fill covers 0..length-1 and is accepted only if no covered index lies
					// below length. Example: after a store at 5, a fill of length 4 sees nextSet 5
					// and passes; a fill of length 8 fails.
					int length =
						Array.getLength(((Constant)reader.second()).value);

					// Accept the fill only if none of its indexes were set
					// before.
					int nextSet = indexSet.nextSetBit(0);
					if (nextSet < 0 || nextSet >= length) {
						indexSet.set(0, length);
						continue;
					}
				}
				else {
					// Extract only the integer index.
					int bit = ((Number)((Constant)((ArrayAccess)reader.first())
						.index).value).intValue();

					// Check if we already have this bit set.
					if (!indexSet.get(bit)) {
						// A store index must be a constant Number; a second store to the same
						// index, or a store into a filled range, removes the array.
						indexSet.set(bit);
						continue;
					}
				}

				// Indicate that this index is written more than once.
				dynamicAccess = true;
				// Reached only by an overlapping fill or a repeated index.
				break;
			}

			// Check if we found a repeated write.
			if (dynamicAccess) {
				// Remove the array from the map.
				iterator.remove();
			}
			else {
				// Check if we have strictly all bits.
				int srcIndex = indexSet.nextClearBit(0);
				// Kept only if exactly 0..length-1 are covered. Example with length 3: {0,1,2}
				// passes, {0,2} fails at clear bit 1, {0,1,2,3} fails at set bit 3.
				int length = array.length;
				if (srcIndex < length ||
				    indexSet.nextSetBit(length) >= 0) {
					// Remove the array from the map.
					iterator.remove();
				}
			}

			// Clear the bit set for the next loop.
			indexSet.clear();
		}

		// Check if we have any arrays at all to work with.
		if (map.size() == 0) {
			return false;
		}

		// Unmark all of the values in the method.  We're going to be working
		// with slots in a worklist below.
		for (Location arg : decl.annotations)
			arg.slot = -1;

		// See if we exceed the maximum size.
		if (map.size() < 50) {
			// pruneUnneededArrays numbers only its own map's keys and needs every other annotation
			// at slot -1, which the loop above ensures. From 50 arrays up, pruning runs in batches
			// of at most 50, bounding each slot table.
			pruneUnneededArrays(decl, map);
		}
		else {
			// Go through and process all of the arrays in groups of 50.
			HashMap resultMap = new HashMap();
			HashMap copyMap = new HashMap();
			ArrayList refList = new ArrayList(50);

			// Loop through all of the entries and add them.
			iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				// Each entry leaves map as it is copied, so map is empty after the loop and only
				// arrays that survive their batch return via resultMap. Example: 120 arrays run as
				// batches of 50, 50 and 20.
				for (int index = 0;
				     index < 50 && iterator.hasNext();
				     ++index) {
					// Get the next element.
					Map.Entry entry = (Map.Entry)iterator.next();

					// Add it to the copy set.
					copyMap.put(entry.getKey(), entry.getValue());

					// Remove it from the current set and add it to the
					// iterated reference list.
					iterator.remove();
					refList.add(entry.getKey());
				}

				// Optimize the subset.
				pruneUnneededArrays(decl, copyMap);

				// Unmark all of the fields before reinitializing it.
				Iterator refIterator = refList.iterator();
				// Batch keys go back to slot -1 so the next batch's dataflow treats them as
				// untracked.
				while (refIterator.hasNext()) {
					((Location)refIterator.next()).slot = -1;
				}
				refList.clear();

				// Collect the remaining arrays and clear the subset.
				resultMap.putAll(copyMap);
				copyMap.clear();
			}

			// Copy everything back to overall.
			map.putAll(resultMap);
		}

		// Perform a minor cleanup of the graph.
		Algorithms.cleanup(decl);

		// Check if we have any arrays at all to work with.
		if (map.size() == 0) {
			return false;
		}

		// Rewrite the node in the graph as invocations.
		ArrayList collector = new ArrayList();

		// One collector is shared by all arrays, so an array whose writer lies outside this graph
		// has its uses replaced in the invocations already made for earlier arrays; map order
		// decides which those are.
		Iterator opt_itr = map.entrySet().iterator();
		while (opt_itr.hasNext()) {
		    Map.Entry opt_ent = (Map.Entry)opt_itr.next();
		    Location ref = (Location)opt_ent.getKey();
		    array = (ArrayInfo)opt_ent.getValue();

		    // Allocate the list of replacement nodes.
		    Target[] replacements = new Target[array.length];

		    // Loop through the readers and set up the replacements.
		    Iterator read_itr = array.readers.iterator();
		    while (read_itr.hasNext()) {
		        // Get the reader and check if it's an allocation.
		        Cell node = (Cell)read_itr.next();
		        // Only cells whose array is this exact ref contribute; other cells are skipped.
		        if (node.kind == CONST_ARRAY) {
		            // Check if this is the allocation for our array.
		            if ((Location)node.first() == ref) {
		                // Add the initial set of elements.
		                Object value = ((Constant)node.second()).value;
		                // Each element becomes its own Constant at the same index; the earlier
		                // checks keep fill and store indexes disjoint.
		                int length = Array.getLength(value);
		                for (int index = 0; index < length; ++index) {
		                    Object elVal = Array.get(value, index);
		                    Constant elExpr = new Constant(elVal);
		                    replacements[index] = elExpr;
		                }
		            }
		        }
		        else {
		            // Extract the index constant value from the access
		            // expression.
		            ArrayAccess access = (ArrayAccess)node.first();

		            // Check if this is the array to which we're referring.
		            if ((Location)access.array == ref) {
		                // Convert the index.
		                int index = ((Number)((Constant)access.index).value)
		                    .intValue();

		                // Get the assigned value.
		                Target el = node.second();

		                // Check if the element is neither a local variable nor
		                // constant.  If this is the case, we need to move it to
		                // a variable which is added to the annotation set and
		                // the graph as an input to the cell.
		                if (el.kind != Target.Type.LOCAL &&
		                    el.kind != Target.Type.CONSTANT) {
		                    // Create a local variable and replace the operand
		                    // in the cell.
		                    Target operand = new Location(-1);
		                    ((List)decl.annotations).add(operand);
		                    // A value that is neither local nor constant moves into a new Location
		                    // that joins the annotations, and the cell is replaced by a link from
		                    // it to the value, so replacements holds only locals and constants.
		                    decl.throwsClause.replace(node,
		                                     Links.create(operand, el));
		                    el = operand;
		                }

		                // Stuff it into the replacement set.
		                replacements[index] = el;
		            }
		        }
		    }

		    // Ensure that we disconnect everything from the graph in regards
		    // to this array node.

		    decl.annotations.remove(ref);
		    // The array local, its source request and every reader cell leave the graph before
		    // uses are rewritten, so no fill or element store remains.
		    decl.throwsClause.remove(array.source);

		    read_itr = array.readers.iterator();

		    while (read_itr.hasNext()) {
		        decl.throwsClause.remove((Cell)read_itr.next());
		    }

		    // Loop through the writers and replace the array with its
		    // elements.
		    NodeReplacer replacer =
		        new NodeReplacer(this, ref, array, replacements,
		                             collector);

		    // One writer is rewritten in place when its cell belongs to this graph, otherwise
		    // through the collected invocations; none needs nothing; more than one throws, after
		    // earlier arrays in this loop are already rewritten.
		    if (array.writers.size() == 1) {
		        // Grab the entry from the list.
		        Cell entry = (Cell)array.writers.get(0);

		        // Check if the writer belongs to this method's graph.
		        if (entry.owner == decl.throwsClause) {
		            // Rewrite it directly.
		            Algorithms.replaceEdge(entry, replacer, false);
		        }
		        else {
		            // Otherwise replace the uses in the nodes collected so
		            // far.
		            for (int index = 0, size = collector.size();
		                 index < size; ++index) {
		                Target latch = (Target)collector.get(index);
		                Algorithms.replaceUses(latch, replacer);
		            }
		        }
		    }
		    else if (array.writers.size() == 0) {
		        // No writers remain, so there is nothing to rewrite.
		    }
		    else {
		        // Arrays with several writers are not supported.
		        throw new RuntimeException(decodeString(0, 28, 1565));
		    }
		}

		// Return that we optimized an array.
		return true;
	}

	// This method removes arrays whose contents cannot be tracked reliably.
	public final void pruneUnneededArrays(MethodDecl decl, Map<Location, ArrayInfo> map)
	{
		// Assign all of the slot values.
		int length = 0;
		// Slots 0..n-1 follow the map's iteration order and index every ArrayNode table; Locations
		// outside map must already be -1, since the checks below treat slot >= 0 as tracked.
		Iterator key_itr = map.keySet().iterator();
		while (key_itr.hasNext())
		    ((Location)key_itr.next()).slot = length++;

		// Create the list for collecting.
		ArrayList nodeList = new ArrayList();
		// Every ArrayNode created during the dataflow is gathered here for the walk that follows.
		final List nodeCollector = nodeList;
		final int slotCount = length;

		// Run the dataflow batch for this optimization.
		Algorithms.runDataflow(
			// Provide the graph.
		    decl.throwsClause,
			// Provide the callback.
			new Algorithms.DataflowCallback<ArrayNode[]>()
		{
		    // Initialize the callback with the node array size.
		    { this.nodesBySlot = new ArrayNode[slotCount]; }

			// Provide any initial values for the entry cells.  Since we
			// haven't even looked at any entries yet, all array nodes are
			// empty and they all don't have any bits.
			@Override
			public Object initial(Cell cell)
			{
				// All slots start null; a node appears only after a STORE to its local.
				return new ArrayNode[slotCount];
			}

			// Merge the specified data together.  Here we just make sure that
			// we keep track of any referenced data.  Merges are returned as
			// new arrays if there is no right set yet.
			@Override
			public Object merge(Object prev, Object next,
			                    Cell nextCell, Cell prevCell)
			{
				// Grab the data arrays.
				ArrayNode[] prevArray = (ArrayNode[])prev;
				ArrayNode[] nextArray = (ArrayNode[])next;

				// Check if we have to merge at all.
				if (nextArray == null) {
					// Create a copy of the data table and null out elements.
					ArrayNode[] table = new ArrayNode[slotCount];
					// A first merge into a cell copies each node with a parent link and cloned
					// bits, so stores on this path do not alter the predecessor's bits.
					for (int index = 0; index < slotCount; ++index) {
						ArrayNode prevNode = prevArray[index];
						if (prevNode == null) {
							continue;
						}

						// This map element is non null.  Create a new node
						// in this table.  This will create an additional
						// reference to it, but this is okay.
						ArrayNode copy = new ArrayNode(prevNode.node);
						nodeCollector.add(copy);
						copy.info = prevNode.info;
						copy.parent = prevNode;

						// Set a copy of the bit set and put it in our table.
						copy.bits = (BitSet)prevNode.bits.clone();
						table[index] = copy;
					}

					// Return the table.
					return table;
				}
				else {
					// Check all elements in the table and merge them into
					// any left over current ArrayNodes.
					for (int index = 0; index < slotCount; ++index) {
						// Later merges record the incoming node as a dependent of this cell's
						// node; a slot null on either side records nothing.
						ArrayNode prevNode = prevArray[index];
						ArrayNode nextNode = nextArray[index];

						// Make sure that both exist.
						if (prevNode == null ||
						    nextNode == null) {
							continue;
						}

						// Add the previous node as a dependent.
						if (nextNode.dependents == null) {
							nextNode.dependents = new HashSet();
						}
						nextNode.dependents.add(prevNode);
					}

					// Return the merge set.
					return nextArray;
				}
			}

			// Apply the transfers for side effects.
			@Override
			public Object transfer(Object data, Cell cell)
			{
			    // Grab the nodes array and copy it into our own.
			    ArrayNode[] incoming = (ArrayNode[])data;
				this.current = cell;
				// Transfer works on, and returns, this callback's own table rather than the
				// incoming one.
				System.arraycopy(incoming, 0, this.nodesBySlot, 0, slotCount);

				// Check to see if this is a new array.
				Cell.Kind kind = cell.kind;
				// An allocation into a tracked local sets bits 0..size-1 on its node, so the local
				// must already have a node from an earlier STORE; an allocation into anything else
				// only marks it.
				if (kind == Cell.Kind.ALLOC) {
					// Check if this is a local
					if (cell.first().kind == Target.Type.LOCAL) {
						// This corresponds to a local.
						int slot = ((Location)cell.first()).slot;

						// Verify that it's valid which it should be.
						if (slot >= 0) {
							// Get the node.
							ArrayNode node = nodesBySlot[slot];

							// Get the reflected size.
							int size = Array.getLength(((Constant)cell.second()).value);

							// Set the size in bits on the bitset.
							node.bits.set(0, size);
						}
					}
					else {
						// Set the target as being touched.
						markTarget(cell.first());
					}
				}
				else if (kind == Cell.Kind.STORE &&
						cell.first().kind == Target.Type.ARRAY_ACCESS) {
					// Set the value target.
					markTarget(cell.second());

					// Get the array access node and the array node local.
					ArrayAccess access = (ArrayAccess)cell.first();
					// Storing into an element marks the stored value; a tracked local array
					// records the constant index and returns early, while any other array
					// expression is marked whole.
					Target accessArray = access.array;

					// Check if the array node is a local.
					if (accessArray.kind == Target.Type.LOCAL) {
						Location local = (Location)accessArray;
						int slot = local.slot;

						// Check if the slot is valid.
						if (slot >= 0) {
							// This is a local, so extract the integer value
							// from the index.
							Constant indexExpr = (Constant)access.index;
							int index = ((Number)indexExpr.value).intValue();

							// Set this element in the bit set.
							ArrayNode node = nodesBySlot[slot];
							node.bits.set(index);

							// We're done.  Return the array nodes.
							return nodesBySlot;
						}
					}

					// This is not a tracked local, so mark the whole access
					// as touched.
					markTarget(access);
				}
				else if (kind == Cell.Kind.STORE &&
				         cell.first().kind == Target.Type.LOCAL) {
					// This is a store to a local, so extract its slot.
					Location local = (Location)cell.first();

					// Mark the element as touched.
					markTarget(cell.second());

					// Check if the first value is an array.
					int slot = local.slot;
					// A plain store to a tracked local starts a fresh node with no bits, replacing
					// the slot's node; the value is marked first, so copying another tracked array
					// counts as a use of it.
					if (slot >= 0) {
						// Create a new array node for this array.
						ArrayNode node = new ArrayNode(local);
						node.info = (ArrayInfo)map.get(local);
						node.bits = new BitSet();
						nodeCollector.add(node);

						// Set this as the array local entry.
						nodesBySlot[slot] = node;
					}
				}
				else {
					// Everything that isn't an array access is marked.
					switch (Cells.category(cell.arity)) {
						// Other cells mark their operands by arity category; category 3 throws.
						case 0:
						    // Nothing to mark.
						    break;

						case 1:
						    // Mark the operand.
						    markTarget(cell.single());
						    break;

						case 2:
						    // Mark the operands.
						    markTarget(cell.first());
						    markTarget(cell.second());
						    break;

						case 3:
						    // Not currently supported.
						    throw new RuntimeException();
				    }
				}

				// We're done.  Return the array nodes.
				return nodesBySlot;
		    }

		    // This method marks a given target as being touched in an array
		    // node.
            public final void markTarget(Target target) {
                // Recurses through operands; reaching a tracked local records the current cell as
                // a user of that array and marks its node.
                switch (Cells.category(target.arity)) {
                    case 0:
                        // If this is a local, mark it.
                        if (target.kind == Target.Type.LOCAL) {
                            // This is a local, so get the slot.
                            int slot = ((Location)target).slot;

                            // Only proceed if this is an actual array node.
                            if (slot >= 0) {
                                // Mark the node.
                                ArrayNode node = nodesBySlot[slot];
                                // A local appearing twice in one cell adds that cell twice, which
                                // counts as two writers when pruning.
                                node.info.writers.add(this.current);
                                node.marked = true;
                            }
                        }

                        // We're done with this.
                        break;

                    case 1:
                        // Visit the target operand.
                        markTarget(target.operand());
                        break;

                    case 2:
                        // Visit both operands.
                        markTarget(target.left());
                        markTarget(target.right());
                        break;

                    case 3:
                        // Visit all operands.
                        Target[] operands = target.operands();
                        for (Target operand : operands)
                            markTarget(operand);
                        break;
                }
            }

			/**
			 * The array nodes by slot for the current cell.
			 */
			public ArrayNode[] nodesBySlot;

			/**
			 * The currently analyzed cell.
			 */
			public Cell current;
		});

		// Walk through all of the nodes marked as touched and any
		// dependencies for them that are also marked as touched to see what
		// they ultimately resolve to.
		HashSet<ArrayNode> ptsSet = new HashSet<>(nodeList.size()/2);
		// Marking spreads from each marked node to its parent and dependents until nothing
		// changes; each node enters ptsSet once, and unmarked nodes are dropped when polled.
		WorkQueue queue = new WorkQueue();
		queue.addAll(nodeList);
		nodeList.clear();
		while (!queue.isEmpty()) {
			// Grab the item and make sure that it's marked.
			ArrayNode item = (ArrayNode)queue.poll();
			if (item.marked) {
				// Check if we have this element in the set of touched
				// elements.
				if (!ptsSet.contains(item)) {
					// Add it to the set.
					ptsSet.add(item);

					// Add the parents and all of the dependents.
					ArrayNode parent = item.parent;
					if (parent != null) {
						if (!parent.marked) {
							parent.marked = true;
							queue.add(parent);
						}
					}

					// Add all of the dependents.
					Set<ArrayNode> dependents = item.dependents;
					if (dependents != null) {
						for (ArrayNode dependent : dependents) {
							if (!dependent.marked) {
								dependent.marked = true;
								queue.add(dependent);
							}
						}
					}
				}
			}
		}

		// Remove an array if a touched node has more than one writer or a
		// dependent whose bits differ from its parent's.
		forStore:
		for (ArrayNode op : ptsSet) {
			// Get the parent.
			if (op.info.writers.size() <= 1) {
				// A node is kept when its array has at most one writer and it has no parent, no
				// dependents, or only dependents whose bits equal the parent's; otherwise the
				// array is removed. Example: parent {0,1} with dependents {0,1} and {0} removes
				// it.
				ArrayNode parent = op.parent;
				if (parent == null) {
					continue;
				}

				// Get the dependents.
				Set<ArrayNode> dependents = op.dependents;
				if (dependents == null) {
					continue forStore;
				}

				// Keep the array only if the bits are the same for all.
				BitSet parentBits = parent.bits;
				Iterator iterator = dependents.iterator();
				while (true) {
					if (!iterator.hasNext()) {
						continue forStore;
					}
					ArrayNode child = (ArrayNode)iterator.next();
					if (!parentBits.equals(child.bits)) {
						break;
					}
				}
			}

			// Remove it from the collection.
			map.remove(op.node);
		}

		// Remove arrays that are not filled exactly at every writer.
		Iterator iterator = map.entrySet().iterator();
		forStore:
		while (iterator.hasNext()) {
			// Get the entry.
			Map.Entry entry = (Map.Entry)iterator.next();

			// Check the writers.
			Location reference = (Location)entry.getKey();
			// Each writer cell must hold its dataflow table in cell.data, and the node for this
			// slot must cover exactly 0..length-1; the first failing writer removes the array.
			ArrayInfo array = (ArrayInfo)entry.getValue();
			Iterator writerIterator = array.writers.iterator();
			while (writerIterator.hasNext()) {
				// Get the node.
				Cell cell = (Cell)writerIterator.next();

				// Check the node for regular consistency.  This basically
				// ensures that there are no holes and no extra bits are set.
				ArrayNode node = ((ArrayNode[])cell.data)[reference.slot];
				int ptr = node.bits.nextClearBit(0);
				if (ptr < array.length ||
				    node.bits.nextSetBit(array.length) >= 0) {
					// This array is broken.
					iterator.remove();
					continue forStore;
				}
			}
		}

		// Unmark everything before leaving.  We're done.
		Iterator cellIterator = decl.throwsClause.iterator();
		// Data is cleared on every cell so the next batch or pass starts without stale tables.
		while (cellIterator.hasNext())
			((Cell)cellIterator.next()).data = null;
	}

	// Constructor.
	public ArrayOptimizer()
	{
		super(4);
	}

	private static String decodeString(int start, int end, int key) {
		// Each char is the stored entry XORed with key; start is inclusive, end exclusive, and
		// both must lie within ENCODED_CHARS.
		var c = new char[end-start];
		for(int i = 0; i < end-start; i++)
		{
			c[i]=(char) (ENCODED_CHARS[start+i] ^ key);
		}
		return new String(c);
	}


	/**
	 * Static class which tracks a particular array reference and element in the
	 * data flow graph.
	 */
	public static class ArrayNode
	{
		// Constructor.
		public ArrayNode(Location node)
		{
			// This Location is the map key removed when the node fails pruning.
			this.node = node;
		}

		/**
		 * Whether or not this node is currently marked or not.
		 */
		public boolean marked;

		/**
		 * The BitSet that represents this arrays elements or a portion of the
		 * array elements.
		 */
		public BitSet bits;

		/**
		 * The local variable this node tracks.
		 */
		public Location node;

		/**
		 * The array information for this array.
		 */
		public ArrayInfo info;

		/**
		 * The node this node was copied from.
		 */
		public ArrayNode parent;

		/**
		 * The nodes merged into this node.
		 */
		public Set<ArrayNode> dependents;
	}

	/**
	 * Static class that indicates information about a particular array constant
	 * reference in the analyzed method.
	 */
	public static final class ArrayInfo
	{
		// Constructor.
		public ArrayInfo(int size, String name, Request request,
		                 NodeReplacer replacer)
		{
			// readers holds both fills and constant-index stores, told apart by cell kind; writers
			// is filled during pruning with every other cell that uses the array.
			this.length = size;
			this.name = name;
			this.source = request;
		}

		/**
		 * The source request node.
		 */
		public Request source;

		/**
		 * The name of the array.
		 */
		public String name;

		/**
		 * The total length of the array elements.
		 */
		public int length;

		/**
		 * The cells that fill the array or store into it at a constant
		 * index.
		 */
		public List<Cell> readers = new ArrayList<Cell>();

		/**
		 * The cells that otherwise use the array.
		 */
		public List<Cell> writers = new ArrayList<Cell>();
	}
}
