/*
 * Deep-copies an object graph by reflection, starting from clone on a subclass instance.
 * cloneObject returns strings, enums, boxed primitives and null as they are. For anything else it
 * first takes a shallow copy through a public superClone or clone method, or else builds a fresh
 * instance from the no-arg constructor. It then walks the public non-static, non-final fields,
 * replacing each object field with a recursive copy and rebuilding collections and maps element by
 * element.
 */
package com.melrera.elreno.fan360.domain;

import com.melrera.elreno.fan360.annotation.EmitterIgnore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * A base {@link Cloneable} object with support for cloning deeply.
 */
@EmitterIgnore
public abstract class CloneableObject<T extends CloneableObject<T>> implements Cloneable
{
    /**
     * The cast is unchecked because T is tied to the subclass only by the recursive generic bound.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T clone()
    {
        return (T)cloneObject(this);
    }

    /**
     * Public so cloneObject can reach it through getMethod, which cannot see the protected
     * Object.clone; it works because this class implements Cloneable.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    public T superClone() throws CloneNotSupportedException
    {
        return (T)super.clone();
    }

    private <S> S cloneObject(S thing)
    {
        final Object result;
        // Strings, enums, boxed primitives and null come back as they are, with no copy made.
        if (!(thing instanceof String) && !(thing instanceof Enum) && !(thing instanceof Number)
                && !(thing instanceof Boolean) && !(thing instanceof Character) && (thing != null))
        {
            // Stays false when a clone method made the copy, since that copy already holds the
            // primitive and String values and only object fields need replacing.
            boolean iteratePrimitives = false;

            Method clone = null;
            try
            {
                // A CloneableObject subclass always finds superClone here because it is public on
                // this base class; other types fall back to a public clone, such as the one Date
                // declares.
                clone = thing.getClass().getMethod("superClone");
            }
            catch (NoSuchMethodException ex)
            {
                if (!(thing instanceof CloneableObject))
                {
                    try
                    {
                        clone = thing.getClass().getMethod("clone");
                    }
                    catch (NoSuchMethodException ex1)
                    {
                    }
                }
            }

            Object clonedObject = null;
            try
            {
                clonedObject = clone.invoke(thing);
            }
            catch (Exception e)
            {
                // No usable clone method (or it failed); fall back to a new instance below
            }

            if (clonedObject == null)
            {
                iteratePrimitives = true;
                try
                {
                    // Needs an accessible no-arg constructor; only public fields are copied below,
                    // so other fields keep their defaults.
                    clonedObject = thing.getClass().newInstance();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
                // loop through the fields into it (and clone sub-fields if they are not primitives)
            }

            final Class<?> clazz = thing.getClass();

            // getFields returns public fields only, inherited ones included.
            for (Field field : clazz.getFields())
            {
                final int fieldModifiers = field.getModifiers();

                if (Modifier.isStatic(fieldModifiers) || Modifier.isFinal(fieldModifiers))
                {
                    continue;
                }

                final Class<?> fieldClazz = field.getType();
                if (fieldClazz.isPrimitive() || String.class.isAssignableFrom(fieldClazz))
                {
                    if (!iteratePrimitives)
                    {
                        continue;
                    }

                    try
                    {
                        field.set(clonedObject, field.get(thing));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    final boolean isList = Collection.class.isAssignableFrom(fieldClazz);
                    final boolean isMap = Map.class.isAssignableFrom(fieldClazz);

                    try
                    {
                        if (!isList && !isMap)
                        {
                            // Other object fields, such as a Date or a nested CloneableObject, are
                            // copied by recursion, while an enum or boxed value comes back
                            // unchanged.
                            field.set(clonedObject, cloneObject(field.get(thing)));
                        }
                        else if (isList)
                        {
                            final Collection<Object> collection = Collection.class.cast(field.get(thing));
                            // A null or empty collection is shared by reference instead of
                            // rebuilt.
                            if (collection == null || collection.isEmpty())
                            {
                                field.set(clonedObject, field.get(thing));
                            }
                            else
                            {
                                @SuppressWarnings({"unchecked"})
                                final Collection<Object> newCollection = collection.getClass().newInstance();
                                for (Object object : collection)
                                {
                                    newCollection.add(cloneObject(object));
                                }
                                field.set(clonedObject, newCollection);
                            }
                        }
                        else if (isMap)
                        {
                            final Map<Object, Object> map = Map.class.cast(field.get(thing));
                            if (map == null || map.isEmpty())
                            {
                                field.set(clonedObject, field.get(thing));
                            }
                            else
                            {
                                @SuppressWarnings({"unchecked"})
                                final Map<Object, Object> newMap = map.getClass().newInstance();
                                for (Object key : map.keySet())
                                {
                                    // Keys are cloned as well as values, so string or enum keys
                                    // stay identical while object keys become copies.
                                    newMap.put(cloneObject(key), cloneObject(map.get(key)));
                                }
                                field.set(clonedObject, newMap);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A field that cannot be copied fails the whole clone, as a class without
                        // a no-arg constructor does above, instead of leaving a wrong copy.
                        throw new RuntimeException(e);
                    }
                }
            }
            result = clonedObject;
        }
        else
        {
            result = thing;
        }
        //noinspection unchecked
        return (S)result;
    }
}
