/*
 * Loads class data by name and caches it. Primitive types are served from two static tables filled
 * when the class initializes. Other names are looked up in a concurrent map. Misses are read by
 * the ReaderCheck source into a buffer and parsed. The no-argument constructor uses
 * DefaultClassFinder, and getInstance lazily creates one shared default instance.
 */
package app.types;

import app.util8.CoreUtils;

import java.util.concurrent.ConcurrentHashMap;

public class CachedTypeResolver extends AbstractScopedResolver {
    private static short[] STRINGS = {8928, 8941, 8932, 8945, 8920, 8955, 8949, 8944, 8945, 8934, 7685, 7684, 7698, 7682,
            7699, 7688, 7697, 7701, 7694, 7699};
    
    public final ReaderCheck source;
	/**
	 * Keyed by the exact name passed to resolveType; putIfAbsent keeps the first parsed result
	 * when two threads load the same name.
	 */
	public final ConcurrentHashMap<String, Annotation> cache;

    public CachedTypeResolver(ReaderCheck resolver) {
        CoreUtils.checkNotNull(resolver, decode(0, 10, 8852));
        this.source = resolver;
        this.cache = new ConcurrentHashMap<>();
    }
    public CachedTypeResolver() {
        this.source = new DefaultClassFinder();
        this.cache = new ConcurrentHashMap<>();
    }

    public Annotation resolveType(String typeName, boolean cacheOnly) {
        CoreUtils.checkNotNull(typeName, decode(10, 20, 7777));
        if (cacheOnly) {
        	// One-character names index shortNameCache by the character minus 'B'. The range check
        	// rejects characters outside 'B' to 'Z', such as 'A', which gives -1.
        	if (typeName.length() == 1) {
        		int hash = typeName.charAt(0) - 'B';
        		if (hash >= 0 && hash < shortNameCache.length) {
        			Annotation cached = shortNameCache[hash];
        			if (cached != null) {
        				return cached;
        			}
        		}
        	} else {
        		// Several names can share a slot, so a hit only counts when the stored name equals
        		// the requested one.
        		int hash = slotOf(typeName);
            	if (hash >= 0 && hash < hashedCache.length) {
            		Annotation cached = hashedCache[hash];
                	if (cached != null && typeName.equals(cached.getName())) {
                		return cached;
                	}
            	}
        	}
        }
        Annotation cached = cache.get(typeName);
        if (cached != null) return cached;
        DataBuffer buf = new DataBuffer(0);
        if (source.check(typeName, buf)) {
        	// When another thread stored the name first, its instance is returned. readerCheck is
        	// still set on the freshly parsed copy.
        	Annotation v = ClassFileLoader.parse(1, this, buf);
        	Annotation newT = cache.putIfAbsent(typeName, v);
        	v.readerCheck = this.source;
            return newT == null ? v : newT;
        }
        // Unfound names return null and are not cached, so a repeated miss queries the source
        // again.
        return null;
    }
    
    /**
     * Adds the first and third characters and takes the sum modulo 16; for example "int" gives 105
     * + 116 = 221, and 221 % 16 = 13. Names shorter than three characters go to slot 0.
     */
    public static int slotOf(String name) {
    	if (name.length() < 3) return 0;
    	char a = name.charAt(0);
    	return (name.charAt(2) + a) % 16;
    }

    // decodes an XOR-masked slice of STRINGS
    private static String decode(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(cs);
    }

    /**
     * Twenty-five slots cover descriptor characters 'B' through 'Z'.
     */
    public static final Annotation[] shortNameCache = new Annotation[25];
    public static final Annotation[] hashedCache = new Annotation[16];
    static {
    	final Annotation[] vals = {
    			StandardTypes.BOOLEAN_TYPE,
        		StandardTypes.BYTE_TYPE,
        		StandardTypes.CHAR_TYPE,
        		StandardTypes.DOUBLE_TYPE,
        		StandardTypes.FLOAT_TYPE,
        		StandardTypes.INT_TYPE,
        		StandardTypes.LONG_TYPE,
        		StandardTypes.SHORT_TYPE,
        		StandardTypes.VOID_TYPE,
    	};
    	
        for (int i = 0; i < vals.length; i ++) {
        	Annotation t = vals[i];
        	// Entries that land in the same slot overwrite each other, and the later type in vals
        	// keeps the slot.
        	hashedCache[slotOf(t.getName())] = t;
        	shortNameCache[t.getDescriptor().charAt(0) - 'B'] = t;
        }
    }
    
    public static CachedTypeResolver instance;

    /**
     * Creates the default instance on first use, checking again under the class lock so only one
     * is built; the field is public and can be replaced directly.
     */
    public static CachedTypeResolver getInstance() {
        if (instance == null) {
            synchronized(CachedTypeResolver.class) {
                if (instance == null) {
                    instance = new CachedTypeResolver();
                }
            }
        }
        return instance;
    }


}
