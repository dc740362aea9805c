package com.nordaren.sje.commons.util;

import com.nordaren.sje.commons.exception.SJEComponentException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Utility class that hides most of the reflection detail stuff.
 */
public class SJEReflectionUtil
{

   /**
    * Calls a destination object's method using reflection.
    * @param aObject    The object to call the method on.
    * @param aMethName  The name of the method.
    * @param aTypes     The list of argument types of the method to call.
    * @param aParams    The list of arguments to pass. 
    * @return           The return object; can be anything, including null.
    * @exception        com.nordaren.sje.commons.exception.SJEComponentException Thrown if invocation exception occurred.
    */
   public static Object invokeMethod(Object aObject, 
                                     String aMethName, 
                                     Class[] aTypes, 
                                     Object[] aParams) 
            throws SJEComponentException
   {
      // getMethod finds public methods only, including inherited ones. aTypes must equal the
      // declared parameter types exactly. Any failure, including an exception thrown by the called
      // method, is rethrown as SJEComponentException with the cause attached. aObject must not be
      // null.
      try 
      {
         Class clazz = aObject.getClass();
         Method meth = clazz.getMethod(aMethName, aTypes);
         return meth.invoke(aObject, aParams);
      }
      catch (Exception ex)
      {
         throw new SJEComponentException( "Error calling method: '"+aMethName+"' on object: '"+
                                          aObject.getClass().getName()+"'", ex);
      }
   }



   /**
    * Calls a destination object's, static method using reflection.
    * @param aClass     The class to call the method on.
    * @param aMethName The name of the method.
    * @param aTypes     The list of argument types of the method to call.
    * @param aParams    The list of arguments to pass. 
    * @return  The return object; can be anything, including null.
    * @exception        com.nordaren.sje.commons.exception.SJEComponentException Thrown if invocation exception occurred.
    */
   public static Object invokeStaticMethod(Class aClass,
                                           String aMethName, 
                                           Class[] aTypes, 
                                           Object[] aParams) 
            throws SJEComponentException
   {
      try 
      {
         // Invoked with a null receiver, so the method must be static; calling an instance method
         // this way fails and is wrapped.
         Method meth = aClass.getMethod(aMethName, aTypes);
         return meth.invoke(null, aParams);
      }
      catch (Exception ex)
      {
         throw new SJEComponentException("Error calling method: '"+aMethName+"' on class: '"+
                                         aClass.getName()+"'", ex);
      }
   }



   /**
    * Creates a new instance of the specified class by calling the public
    * constructor matching the argument types. 
    * @param aName The name of the class to instantiate, including package definitions.
    * @param aTypes The list of argument types of the method to call; if null, the types will be extracted from the aArgs array.
    * @param aArgs The list of arguments to pass to construct the object. If null, no constructor argument types will be determined.
    * @return  The new instance.
    * @throws  com.nordaren.sje.commons.exception.SJEComponentException Thrown if invocation exception occurred.
    */
   public static Object instantiateClass(String aName, Class[] aTypes, Object[] aArgs) throws SJEComponentException
   {
      // The class is loaded through the context class loader of the current thread.
      return instantiateClass((getClass(aName)), aTypes, aArgs);
   }       



   /**
    * Creates a new instance of the specified class by calling the public
    * constructor matching the argument types. 
    * @param aClass The class to instantiate.
    * @param aTypes The list of argument types of the method to call; if null, the types will be extracted from the aArgs array.
    * @param aArgs The list of arguments to pass to construct the object. If null, no constructor argument types will be determined.
    * @return  The new instance.
    * @throws  com.nordaren.sje.commons.exception.SJEComponentException Thrown if invocation exception occurred.
    */
   public static Object instantiateClass(Class aClass, Class[] aTypes, Object[] aArgs) throws SJEComponentException
   {
      // With no args, a null aTypes selects the public no-argument constructor. Types derived from
      // the arguments are their runtime classes, so an Integer argument looks for an Integer
      // parameter, not int or Number.
      if (aArgs != null){
         if (aTypes == null) {
            // Create object array for constructor types; the arguments are used to determine the types
            aTypes = getTypes(aArgs);
         }
         else {
            // Make sure number of args and types is equal
            if (aArgs.length != aTypes.length) {
               throw new IllegalArgumentException("Number of args and types do not match");
            }
         }
      }
      try 
      {
         // A missing constructor is rethrown unchanged to keep its own message. Any other failure
         // is wrapped.
         return (getConstructor(aClass, aTypes)).newInstance(aArgs);
      }
      catch (SJEComponentException sjeex) {
         // Constructor not found: propagate without details
         throw sjeex;
      }
      catch(Exception ex)
      {
         throw new SJEComponentException("Error calling constructor on class: '" + 
                                         aClass.getName() + " with args: " + aArgs, ex);
      }
   }        


   /**
    * Creates array of Class that corresponds to an array of object instantiations.
    * @param aObjects  Array with objects to convert
    * @return  Array with Class elements that correspond to the input objects.
    */
   private static Class[] getTypes(Object[] aObjects)
   {
      // A null argument is typed as void, which no constructor parameter can have, so lookup fails
      // unless the caller passes aTypes explicitly.
      Class[] types = new Class[aObjects.length];
      for(int i=0; i<aObjects.length; i++) {
         if( types[i] == null ) {
            // null arguments are typed as void
						types[i]= (aObjects[i] == null) ? Void.TYPE : aObjects[i].getClass();
         }
      }
      return types;
   }
   


   /**
    * Retrieves a constructor for the given object and types.
    * @param aName Name of the class to retrieve the constructor for.
    * @param aTypes Types of the arguments.
    * @return Constructor for the given args in the class aName.
    * @exception Throws SJEComponentException if no matching constructor is found.
    * @see java.lang.Class.getConstructor
    */
   public static Constructor getConstructor(String aName, Class[] aTypes) throws SJEComponentException
   {
      // Discover constructor
      return getConstructor(getClass(aName), aTypes);
   } 



   /**
    * Retrieves a constructor for the given object and types.
    * @param aClass Class for which the Constructor is queried.
    * @param aTypes Types of the arguments.
    * @return Constructor for the given args in the class aClass.
    * @exception Throws SJEComponentException if no matching constructor is found.
    * @see java.lang.Class.getConstructor
    */
   public static Constructor getConstructor(Class aClass, Class[] aTypes) throws SJEComponentException
   {
      // Discover constructor
      try
      {
         // Only public constructors are found.
         return aClass.getConstructor(aTypes);
      }
      catch(NoSuchMethodException ex)
      {
         throw new SJEComponentException("Constructor for arguments: '"+aTypes+" is not defined", ex);
      }
   } 



   /**
    * Loads a class by name by using the classloader from the current thread.
    * @param   aName The name of the class.
    * @return  The found class; never null, otherwise exception is thrown.
    * @throws  com.nordaren.sje.commons.exception.SJEComponentException Thrown if class cannot be found.
    */
   public static Class getClass(String aName) throws SJEComponentException
   {
      // Discover class
      try                   
      {                     
         // Uses the thread's context class loader rather than the loader of this class. Any
         // failure is wrapped in SJEComponentException.
         return Thread.currentThread().getContextClassLoader().loadClass(aName);
      }
      catch(Exception ex)
      {
         throw new SJEComponentException("Error loading class: '"+aName+"'", ex);
      }
   }


   /**
    * Loads a class by name by using the classloader from the current thread.
    * @param   aName The name of the class.
    * @return  The found class, or null if it cannot be loaded.
    */
   public static Class testGetClass(String aName)
   {
      // Discover class
      Class clazz = null;
      try                   
      {                     
         // Same lookup as getClass, but returns null instead of throwing.
         clazz = Thread.currentThread().getContextClassLoader().loadClass(aName);
      }
      catch(Exception ex){}
      return clazz;
   }



   /**
    * Tests the presence of a class by loading it and testing for a non-null value returned by Class.loadClass(String). 
    * @param   aName The name of the class, incl. the package string.
    * @return  Boolean true if class was found, false otherwise.
    * @see      java.lang.ClassLoader#loadClass(String name)
    */
   public static boolean isClassPresent(String aName)
   {
      // loadClass does not run static initializers. Only Exceptions map to false; Errors such as
      // linkage failures propagate.
      try                   
      {                     
         Thread.currentThread().getContextClassLoader().loadClass(aName);
         return true;
      }
      catch(Exception ex){
         return false; 
      }
   }



   /**
    * Returns the interfaces of a class and all its super classes including their super interfaces.
    * @param aClass        The class object to get the interfaces of.
    * @return  Array of Classes implemented by aClass including all its superclasses.
    */
   public static Class[] getAllInterfaces(Class aClass)
   {
      // Collects only the interfaces each class in the chain declares directly; interfaces
      // extended by those interfaces are not added. The class's own interfaces come first, then
      // the superclasses', with duplicates kept. For B extends A implements Y, where A implements
      // X, the result is [Y, X]. Recursion ends at a class with no superclass.
      if (!hasSuperClass(aClass)){ 
         return aClass.getInterfaces();
      }
      // There are super interfaces: collect them
      Class[] thisIF = aClass.getInterfaces();
      Class[] superIF = getAllInterfaces(aClass.getSuperclass()); // Recursive call for super classes
      Class[] allIF = new Class[thisIF.length + superIF.length];
      // Merge the arrays
      System.arraycopy(thisIF, 0, allIF, 0, thisIF.length);
      System.arraycopy(superIF, 0, allIF, thisIF.length, superIF.length);
      return allIF;
   }



   /**
    * Return true if a superclass exists for aClass, false otherwise.
    * @param aClass         Class to test for super classes
    * @return  boolean
    */
   public static boolean hasSuperClass(Class aClass)
   {
      return (aClass.getSuperclass() == null ? false : true);
   }


   /**
    * Return true if interfaces are defined for aClass, false otherwise.
    * @param aClass         Class to test for interfaces
    * @return  boolean
    */
   public static boolean hasInterfaces(Class aClass)
   {
      return (aClass.getInterfaces().length == 0 ? false : true);
   }

}
