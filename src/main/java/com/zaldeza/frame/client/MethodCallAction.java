package com.zaldeza.frame.client;

import com.solrinix.swing.ZCAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Command actions mapping the action to a target behavior.
 * When performed, this class will call a method in the target object.
 */
@SuppressWarnings({ "unchecked" })
public class MethodCallAction
    extends ZCAction
{
  private Object instance;
  private Method targetMethod;
  private Object[] args;

  /**
   * Generates an action appended to a Swing component.
   *
   * @param name      the name of the action (appended to the Swing component)
   * @param instance  the object to perform the action on (where the target method is defined)
   * @param targetMethodName the name of the method to perform
   */
  public MethodCallAction(String name, Object instance, String targetMethodName,boolean initEnabled)
  {
	// These forms look up a method with a single ZCAction parameter. args is set after this(...)
	// because this cannot be passed inside the constructor call.
	this(name,instance,targetMethodName,new Class[]{ZCAction.class},null);
	args=new Object[]{this};//the target method receives this action as its argument
	setEnabled(initEnabled);
  }

  /**
   * Generates an action appended to a Swing component.
   *
   * @param name      the name of the action (appended to the Swing component)
   * @param instance  the object to perform the action on (where the target method is defined)
   * @param targetMethodName the name of the method to perform
   */
  public MethodCallAction(String name, Object instance, String targetMethodName)
  {
	this(name,instance,targetMethodName,new Class[]{ZCAction.class},null);
	args=new Object[]{this};//the target method receives this action as its argument
  }

  /**
   * Generates an action appended to a Swing component.
   *
   * @param name      the name of the action (appended to the Swing component)
   * @param instance  the object to perform the action on (where the target method is defined)
   * @param targetMethodName the name of the method to perform
   */
  public MethodCallAction(String name, Object instance, String targetMethodName,Class[] parameterTypes, Object[] args)
  {
    super(name);
    this.instance = instance;
	this.args = args;
    try
    {
      // Public methods, inherited ones included, are tried first. Next comes a non-public method
      // declared on the exact class, made accessible. If neither exists, a RuntimeException is
      // thrown.
      this.targetMethod = instance.getClass().getMethod(targetMethodName,parameterTypes);
    }
    catch (NoSuchMethodException ex)
    {
	  try{
		this.targetMethod = instance.getClass().getDeclaredMethod(targetMethodName,parameterTypes);
		targetMethod.setAccessible(true);
	  }catch(NoSuchMethodException exx){
		throw new RuntimeException(exx.toString());
	  }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
        // Errors are only printed, never rethrown. For an exception thrown by the target, its
        // cause's stack trace is printed.
        targetMethod.invoke(instance, args);
    }
    catch (IllegalArgumentException ex)
    {
      System.out.println(this.targetMethod+" called fail on instance "+instance);
    }
    catch (InvocationTargetException ex)
    {
      ex.getTargetException().printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

}
