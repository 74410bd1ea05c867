/*
 * Caches serializers under TypeKey keys built from a JavaType or a raw class plus a typed flag.
 * All writes and direct lookups lock on the cache. getReadOnlyMap hands out a snapshot held in an
 * AtomicReference; each add clears it when the add creates a new key, and the next read rebuilds
 * it.
 */
package serializer;

import databind.JavaType;
import databind.JsonSerializer;
import databind.SerializerProvider;

import util.TypeKey;

import serializermap.ReadOnlySerializerMap;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class SerializerCache {

	/**
     * Serializers cached so far, keyed by type (or raw class) and whether
     * the serializer is a typed one.
     */
    private final HashMap _sharedMap = new HashMap(64);

    /**
     * Read-only snapshot of {@link #_sharedMap}; cleared whenever a new entry
     * is added and rebuilt lazily on the next access.
     */
    private final AtomicReference _sharedMapRef = new AtomicReference();
    
    /**
     * The snapshot is checked again under the lock, so when two threads miss it together only the
     * first builds it and the second returns that one.
     */
    private final synchronized ReadOnlySerializerMap _buildReadOnlyMap() {
    	ReadOnlySerializerMap readOnlyMap = (ReadOnlySerializerMap)_sharedMapRef.get();
        if(readOnlyMap == null){
        	readOnlyMap = ReadOnlySerializerMap.from(_sharedMap);
        	_sharedMapRef.set(readOnlyMap);
         }
         return readOnlyMap;
	}

	public synchronized void addAndResolve(
        JavaType type, JsonSerializer ser, SerializerProvider provider)
    {
        // put returns null only for a key not present before (or mapped to null), so replacing an
        // existing entry keeps the current snapshot.
        if(_sharedMap.put(new TypeKey(type, false), ser) == null){
        	_sharedMapRef.set(null);
         }

        // resolve runs while the lock is held and after the serializer is stored, so a lookup of
        // the same type during resolve on this thread finds it, while other threads wait.
        if(ser instanceof Resolvable){
        	((Resolvable) ser).resolve(provider);
        }
    }

	public synchronized void addAndResolveForClassAndType(
	        Class rawClass, JavaType type, JsonSerializer ser, SerializerProvider provider){
	        Object original = _sharedMap.put(new TypeKey(rawClass, false), ser);
	        Object originalForType = _sharedMap.put(new TypeKey(type, false), ser);
	     
	        // Either key being new clears the snapshot; for example, a fresh raw-class key with an
	        // existing type key still clears it.
	        if ((original == null) || (originalForType == null)) {
	        	_sharedMapRef.set(null);
	        }
	     
	        if (ser instanceof Resolvable){ 
	        	((Resolvable)ser).resolve(provider);
	        }
	}

	public synchronized void addTypedSerializer(
	        JavaType type, JsonSerializer ser)
	{
	        if (_sharedMap.put(new TypeKey(type, true), ser) == null){
	        	_sharedMapRef.set(null);
	        }
	 }

	public synchronized void addTypedSerializerForClass(
	        Class type, JsonSerializer ser)
	 {
	     if (_sharedMap.put(new TypeKey(type, true), ser) == null)
	     {
	    	 _sharedMapRef.set(null);
	     }
	}


	public ReadOnlySerializerMap getReadOnlyMap() {
		ReadOnlySerializerMap map = (ReadOnlySerializerMap)_sharedMapRef.get();
		// If the map has not yet been constructed, construct it
		if (map != null) {
			return map;
		}
		return _buildReadOnlyMap();
	}

	public synchronized JsonSerializer findTypedSerializer(JavaType type) {
        return (JsonSerializer) _sharedMap.get(new TypeKey(type, true));
    }

	public synchronized JsonSerializer findTypedSerializerForClass(Class cls) {
	   return (JsonSerializer) _sharedMap.get(new TypeKey(cls, true));
    }

	public synchronized JsonSerializer findUntypedSerializer(JavaType type) {
	   return (JsonSerializer) _sharedMap.get(new TypeKey(type, false));
	}

	public synchronized JsonSerializer findUntypedSerializerForClass(Class cls) {
	    return (JsonSerializer) _sharedMap.get(new TypeKey(cls, false));
	}
}
