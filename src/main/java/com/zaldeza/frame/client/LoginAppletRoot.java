/*
 * Hosts a login GUI component in an applet and relays its progress to JavaScript functions in the
 * hosting page. The applet reads its settings through getParameter, which falls back to jnlp.*
 * system properties and then to the page URL query. init sets the look and feel, then calls
 * configureSystem, configureLoginGUI and jbInit in that order. start may auto-login from the user
 * and pwd parameters, then either recolours the component tree and starts a thread that packs,
 * centers and focuses the frame, or disposes the owner window. destroy clears the same client
 * properties, the listener and the session that the earlier steps set up.
 */
package com.zaldeza.frame.client;

import com.solrinix.client.SecureAccesser;
import com.solrinix.util.StringKit;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessControlException;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Parent class for applet/servlet based login.<BR>
 * Only provide html side logic, all GUI side logic which can be overided by client is provided by LoginGUIRoot.
 * Visually ,it <b>MUST</b> has at least 2 GUI element:
 * <ul>
 *  <li><b>user</b> : the user name input form</li>
 *  <li><b>password</b> : the password input form</li>
 * </ul>
 * <BR>
 * and perhaps other links related to them, for example: about, forget password, register, change password, locales etc.
 * This class depend on JScript(ECMAScript) to make the login actions. 4 JavaScript function called back
 * to user as following:<BR>
 *  <BR>
 *  <b>notifyStartLogin</b>(message): used to tell user that the login action is under processing<BR><BR>
 *  <b>notifyLoginFailed</b>(error): used to tell login failed, error:why login failed<BR><BR>
 *  <b>notifyLoginOk</b>: used to tell login ok<BR><BR>
 *  <b>notifyAppletStarted</b>(systemName, width, height): the method is called from requestFocus, passing the
 *  preferred size of the applet<BR>
 */
public class LoginAppletRoot
    extends JApplet
    implements Runnable, LoginProgressCallback {
  /**
   * Set once by the constructor and never null afterwards; destroy blanks the client properties it
   * was given and destroys it.
   */
  protected LoginGUIRoot login;
  /**
   * Global AWT listener for key, focus and mouse events, registered in start and removed in
   * destroy.
   */
  private final AWTEventListener F1Hanlder;

  public LoginAppletRoot(LoginGUIRoot login) {
    if (login==null)
    {
      // Rejected up front because init, start and configureLoginGUI use login without checking it.
      throw new NullPointerException();
    }
    this.login=login;
    F1Hanlder=new AWTEventExtend(null);
  }

  public void init() {
    try {
      String laf = getParameter("laf");
      // A value without a dot cannot be a fully qualified class name, so a value such as "metal"
      // falls back to the system look and feel.
      if (laf==null||laf.indexOf('.')==-1)
      {
        laf=javax.swing.UIManager.getSystemLookAndFeelClassName();
      }
      // Installs the look and feel only when it differs from the current one; any failure is
      // printed and init goes on with the current one.
      if (!UIManager.getLookAndFeel().getClass().getName().equals(laf)) {
        UIManager.setLookAndFeel(laf);
      }
    }
    catch (Exception e) {
      System.err.println(e);
    }
    // The servletRoot parameter, when present, overrides the base that LoginGUIRoot.getBase
    // derives.
    String base=getParameter("servletRoot",LoginGUIRoot.getBase(this));
    configureSystem(base);

    // Stores the base and other settings as client properties on login before jbInit adds it to
    // the content pane.
    configureLoginGUI(base,login);
    jbInit(login);
  }

  public void start()
  {
    String testUser=getParameter("user");
    if (testUser!=null&&testUser.length()>0)
    {
      login.setUserName(testUser);
    }
    String testPwd=getParameter("pwd");
    boolean toClose=false;
    // Auto-login runs only when both user and pwd are non-empty; the password is passed as bytes
    // in the platform default charset, and a true result takes the branch that disposes the owner
    // window.
    if (testUser!=null&&testUser.length()>0&&testPwd!=null&&testPwd.length()>0)
    {
      toClose=login.autoLogin(testUser,testPwd.getBytes());
    }

    try {
     // Removing first means a repeated start does not register the listener twice; under a
     // restricted sandbox the AccessControlException is ignored and no listener is registered.
     Toolkit.getDefaultToolkit().removeAWTEventListener(F1Hanlder);
     Toolkit.getDefaultToolkit().addAWTEventListener(F1Hanlder,
                                                     java.awt.AWTEvent.
                                                     KEY_EVENT_MASK |
                                                     java.awt.AWTEvent.
                                                     FOCUS_EVENT_MASK |
                                                     java.awt.AWTEvent.
                                                     MOUSE_EVENT_MASK);
   }catch(AccessControlException ex){}
   Window owner=SwingUtilities.getWindowAncestor(this);
   if (!toClose)
   {
     String colorStr=getParameter("boxbgcolor");
     // A missing colour parameter gives null, which transparentChild treats as leaving that colour
     // unchanged.
     java.awt.Color back=colorStr!=null?stringToColor(colorStr):null;
     colorStr=getParameter("boxfgcolor");
     java.awt.Color fore=colorStr!=null?stringToColor(colorStr):null;
     // Only the value "true", in any case, enables transparency.
     boolean transparent="true".equalsIgnoreCase(getParameter("transparent"));
     transparentChild(this,fore,back,transparent);
     transparentParent(this,fore,back,transparent);

     if (owner!=null)
     {
       // The thread that packs and focuses the frame starts only when there is an owner window and
       // SecureAccesser reports no logged-in user.
       if (SecureAccesser.getUser()==null)
       {
         Thread focusGainTread=new Thread(this,"focusGainTread");
         focusGainTread.start();
       }
     }
   }else
   {
     if (owner!=null)
     {
       // Both window kinds are set to dispose on close; the JFrame constant has the same value as
       // the dialog one.
       if (owner instanceof JFrame)
       {
         ((JFrame)owner).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
       }else if (owner instanceof JDialog)
       {
         ((JDialog)owner).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
       }
       // A window that is already showing is disposed now; the listener below disposes it if it is
       // activated later.
       if (owner.isShowing())
       {
         owner.dispose();
       }
       owner.addWindowListener(new WindowAdapter(){
                               public void windowActivated(WindowEvent e)
                             {
                               ((Window)e.getSource()).dispose();
                             }
                            });
     }
   }

    //setup time zone offset
    String timeZone=System.getProperty("user.timezone");
    // Only IDs starting with GMT, such as "GMT+08:00", replace the default time zone.
    if (timeZone!=null&&timeZone.startsWith("GMT"))
    {
      TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }
  }

  //runnable's impl: lays out and centers the frame, then requests the focus
  public void run() {
    try {
      // Waits 150 ms before packing; an interrupt skips both the layout and the focus request.
      java.lang.Thread.sleep(150);
      try
      {
        Frame frame=JOptionPane.getFrameForComponent(this);
        frame.pack();
        // Invoked reflectively with one null argument, which centers the frame on the screen; any
        // reflective failure is printed and focus is still requested.
        Method setLocationRelativeTo=frame.getClass().getMethod("setLocationRelativeTo", new Class[]{Component.class});
        setLocationRelativeTo.invoke(frame, new Object[1]);
      }catch(Exception ex)
      {
        System.err.println(ex);
      }
      // Also tells the page, through notifyAppletStarted, that the applet is ready.
      requestFocus();
    } catch (InterruptedException ie) {
    }
  }

  protected void configureSystem(String base)
  {
    String systemName = getParameter("systemName");
    if (systemName!=null)
    {
    javax.swing.UIManager.put("systemName", systemName);
    javax.swing.UIManager.put("system.about", systemName+getParameter("about",Messages.getString("copyRight")));
    }

    String dateFormat=getParameter("dateFormat", "yyyy-MM-dd");
    // Static defaults that affect every date field created afterwards; dateTimeFormat defaults to
    // the date format plus " HH:mm", e.g. "yyyy-MM-dd HH:mm".
    com.solrinix.swing.ZCDateTextField.DEFAULT_DATE_FORMAT=dateFormat;
    com.solrinix.swing.ZCDateTextField.DEFAULT_LONG_DATE_FORMAT=getParameter("dateTimeFormat", dateFormat+" HH:mm");

    String helpFileLocation= getParameter("helpFileLocation", "");
    String docBase=getCodeBase().toExternalForm();
    // Empty values and values starting with "." or "/" are appended to the code base, so "help/x"
    // is left as is but "./help/x" becomes codeBase + "./help/x".
    if (helpFileLocation.length()==0||helpFileLocation.startsWith(".")||helpFileLocation.startsWith("/"))
    {
      if (helpFileLocation.startsWith(".."))
      {
        // When the code base path is "/", a leading ".." is cut to ".", so "../help" resolves to
        // "./help" under the root.
        if ("/".equals(getCodeBase().getFile()))
        {
          helpFileLocation = helpFileLocation.substring(1);
        }
      }
      helpFileLocation =docBase+helpFileLocation;
    }else
    {
      // Otherwise a "{doc.base}" placeholder (10 characters, hence +10) is replaced by the code
      // base; it must have a prefix before it, and a value with the placeholder at position 0 or
      // without it is kept unchanged.
      int indexHolder=helpFileLocation.indexOf("{doc.base}");
      if (indexHolder>0)
      {
        String protocal=helpFileLocation.substring(0, indexHolder);
        String file=helpFileLocation.substring(indexHolder+10);
        if (file.startsWith("..")&&"/".equals(getCodeBase().getFile()))
        {
          file=file.substring(1);
        }
        helpFileLocation=protocal+docBase+file;
      }
    }
    // A malformed result is printed and leaves the helpFileLocation entry unset.
    try {
            javax.swing.UIManager.put("helpFileLocation",
                                      new java.net.URL(helpFileLocation));
          } catch (MalformedURLException ex3) {
            System.err.println(ex3);
          }
  }

  protected void configureLoginGUI(String base,LoginGUIRoot login)
  {
    // login reads these four keys; servletClass defaults to "servlet/server" and callback is this
    // applet, which receives the LoginProgressCallback events.
    login.putClientProperty("servletRoot", base);
    login.putClientProperty("servletClass", getParameter("servletClass", "servlet/server"));
    login.putClientProperty("callback", this);
    login.putClientProperty("version", getParameter("version", "1.0"));
  }

  protected void jbInit(LoginGUIRoot login)
  {
    Image background = null;
    String imageURL = getParameter("background-image");
    if (imageURL!=null&&imageURL.length()>0)
    {
      // The image is loaded as a class resource; on failure the error is printed and background
      // stays null.
      try {background=new ImageIcon(getClass().getResource(imageURL)).
                   getImage();}catch(Exception ex){System.err.println(ex);}
    }
    JPanel pane;
    Rectangle bounds=null;
    String position=getParameter("bounds");
    // ImagePane is used when a bounds value is given or the background-image parameter is present,
    // even if it is empty.
    if ((position!=null&&position.length()>0)||imageURL!=null)
    {
      pane=new ImagePane(background);
      bounds = (position!=null)?getBoundsObject(position):null;
      if (bounds != null) {
        // Zero height or width means the applet's size, so "10,20,0,0" places login at (10,20)
        // with the applet's width and height.
        if (bounds.height == 0) {
          bounds.height = getHeight();
        }
        if (bounds.width == 0) {
          bounds.width = getWidth();
        }
        login.setBounds(bounds);
      }else
      {
        // Without bounds the BorderLayout lets login fill the pane; with bounds the pane's layout
        // is left as ImagePane sets it.
        pane.setLayout(new BorderLayout());
      }
      pane.add(login);
      getContentPane().add(pane);
    }else
    {
      getContentPane().add(login);
    }
  }

  /**
   * focusOnApplet is ignored; focus always goes to login, and any exception is printed.
   */
  public void requestDefaultFocus(boolean focusOnApplet) {
    try
    {
      if (login!=null)
      {
        login.requestFocus();
      }
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Walks all descendants depth-first, setting the background only where a child reports one and
   * the foreground and caret colour together, so the caret stays visible against the new
   * background.
   */
  protected void transparentChild(Container parent,Color fore,Color back,boolean transparent)
  {
    Component[] children=parent.getComponents();
    for (int i=0;i<children.length;i++)
    {
      Component child=children[i];
      if (back!=null&&child.getBackground()!=null)
      {
        child.setBackground(back);
      }
      if (fore!=null)
      {
        if (child.getForeground()!=null)
        {
          child.setForeground(fore);
        }
        if (child instanceof JTextComponent)
        {
          ((JTextComponent)child).setCaretColor(fore);
        }
      }
      if (child instanceof Container)
      {
        // Only panels, text components and buttons become non-opaque; when transparent is false
        // the opacity is left unchanged.
        if (transparent&&(child instanceof JPanel||child instanceof JTextComponent||child instanceof AbstractButton))
        {
          ((JComponent)child).setOpaque(!transparent);
        }
        transparentChild((Container)child,fore,back,transparent);
      }
    }
  }

  /**
   * Climbs from the component to the top-level ancestor, making each JComponent on the way
   * non-opaque when transparent is set.
   */
  protected void transparentParent(Container component,Color fore,Color back,boolean transparent)
  {
    if (component instanceof JComponent&&transparent)
    {
      ((JComponent)component).setOpaque(!transparent);
    }
    component=component.getParent();
    if (component!=null)
    {
      transparentParent(component,fore,back,transparent);
    }
  }

  protected void callScriptFunctionInHTML(String functionName,String arg)
  {
    // An empty argument is replaced by systemName from UIManager, then from the parameters; if
    // both are missing the page function is not called.
    if (arg==null || arg.length()==0)
    {
      arg=UIManager.getString("systemName");
      if (arg==null)
      {
        arg=getParameter("systemName");
      }
      if (arg==null)
      {
        return;
      }
    }
    callFunctionInHTML(functionName,new Object[]{arg});
  }

  /**
   * Reaches the browser's JSObject through reflection via the bootstrap loader, gets the page
   * window for this applet and calls the named function; any Throwable is swallowed, so a missing
   * bridge or function does nothing.
   */
  public void callFunctionInHTML(String functionName,Object[] arg)
  {
    try {
      Class objectArrayClass=new Object[0].getClass();
      Class jsObjectClass=Class.forName("netscape.javascript.JSObject",false,null);
      Method methodGetWindow = jsObjectClass.getMethod("getWindow", new Class[]{Applet.class});
      Method methodCallScriptFunction = jsObjectClass.getMethod("call", new Class[]{String.class,objectArrayClass});

      Object window=methodGetWindow.invoke(null,new Object[]{this});
      methodCallScriptFunction.invoke(window,new Object[]{functionName,arg});
    }catch(Throwable t){}
  }

  /**
   * Retrieves the value for the parameter key. If the value is null, the
   * default value is returned.
   */
  protected String getParameter(String key, String def) {
    String value=getParameter(key);
    return (value != null) ? value : def;
  }

  /**
   * Lookup order is the applet tag, then the system property "jnlp.<name>", then the query of the
   * document URL.
   */
  public String getParameter(String name)
  {
    String value=super.getParameter(name);
    if (value==null)
    {
      try
      {
        value=System.getProperty("jnlp."+name);
        if (value==null)
        {
          URL url=this.getDocumentBase();
          String query=url.getQuery();
          if (query!=null)
          {
            int index=query.indexOf(name+"=");
            System.out.println("query has parameter "+name +" ? "+(index>=0));
            // The match must start the query or follow '&', so "xuser=1" does not yield a value
            // for "user".
            if (index>=0&&(index==0||query.charAt(index-1)=='&'))
            {
              index+=name.length()+1;
              int indexAnd=query.indexOf('&', index);
              // The value runs to the next '&' or the end and is URL-decoded as UTF-8, e.g.
              // "a=1&user=jo%20e" gives "jo e".
              value=URLDecoder.decode(query.substring(index, (indexAnd>0)?indexAnd:query.length()), "UTF-8");
            }
          }
        }
      }catch(Throwable e)
      {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Closes the other showing frames except the applet's own, blanks login's client properties,
   * then tears down the help action, listener, session, shutdown hook and local settings.
   */
  public void destroy() {
    destoryAllOpenedFrames(JOptionPane.getFrameForComponent(this));
    if (login!=null)
    {
      login.putClientProperty("callback", null);
      login.putClientProperty("version", null);
      login.putClientProperty("servletClass", null);
      login.putClientProperty("servletRoot", null);
      login.destroy();
    }
    removeAll();
    try
    {
      HelpContentAction.destroy();
      Toolkit.getDefaultToolkit().removeAWTEventListener(F1Hanlder);
    }catch(AccessControlException ex){}
    SecureAccesser.logout();
    ExitHook.removeShutdownHookOfThis();
    LocalSetting.releaseResource();
  }

  /**
   * Keeps keyboard traversal from stopping on the applet itself.
   */
  public boolean isFocusTraversable() {
    return false;
  }

  public void requestFocus() {
    if (login!=null)
    {
      login.requestFocus();
    }
    Dimension pref=getPreferredSize();
    // Reports the preferred size to the page as Integer width and height after the systemName
    // parameter.
    callFunctionInHTML("notifyAppletStarted",new Object[]{getParameter("systemName"),
                       new Integer(pref.width),new Integer(pref.height)});
  }

  /**
   * Matching ignores case; empty gives black, '#' or bare text gives hex, a comma gives r,g,b, and
   * any unparseable hex gives null.
   */
  public static java.awt.Color stringToColor(String str)
  {
    java.awt.Color color;
    if (str == null)
    {
      return null;
    }
    str=str.toLowerCase();
    if (str.length()==0)
    {
      color = Color.black;
    }
    else if (str.charAt(0)=='#')
    {
      color=LoginAppletRoot.hexToColor(str);
    }
    else if (str.equals("red"))
    {
      color = Color.red;
    }
    else if (str.equals("yellow"))
    {
      color = Color.yellow;
    }
    else if (str.equals("black"))
    {
      color = Color.black;
    }
    else if (str.equals("blue"))
    {
      color = Color.blue;
    }
    else if (str.equals("aqua") || str.equals("cyan"))
    {
      color = Color.cyan;
    }
    else if (str.equals("darkgray"))
    {
      color = Color.darkGray;
    }
    else if (str.equals("gray"))
    {
      color = Color.gray;
    }
    else if (str.equals("silver") || str.equals("lightgray"))
    {
      color = Color.lightGray;
    }
    else if (str.equals("green") || str.equals("lime"))
    {
      color = Color.green;
    }
    else if (str.equals("orange"))
    {
      color = Color.orange;
    }
    else if (str.equals("pink"))
    {
      color = Color.pink;
    }
    else if (str.equals("magenta") || str.equals("fuchsia"))
    {
      color = Color.magenta;
    }
    else if (str.equals("white"))
    {
      color = Color.white;
    }
    else if (str.equals("maroon"))
    {
      //128,0,0
      color = new Color(128,0,0);
    }
    else if (str.equals("purple"))
    {
      //128,0,128
      color = new Color(128,0,128);
    }
    else if (str.equals("navy"))
    {
      //0,0,128
      color = new Color(0,0,128);
    }
    else if (str.equals("teal"))
    {
      //0,128,128
      color = new Color(0,128,128);
    }
    else if (str.equals("olive"))
    {
      //128,128,0
      color = new Color(128,128,0);
    }
    else if (str.indexOf(',')>=0)
    {
      //RGB
      color=LoginAppletRoot.parseRGB(str);
    }
    else
    {
      color=LoginAppletRoot.hexToColor(str);
    }
    return color;
  }

  /**
   * After '#' at most six digits are kept, so "#ff000011" is read as "ff0000"; null, empty or
   * invalid input returns null.
   */
  public static final java.awt.Color hexToColor(String str) {
    String digits=null;
    if ( str == null || str.length() == 0 )
    {
      digits=null;
    }else{
      if ( str.startsWith( "#" ) )
      {
        digits=str.substring( 1, Math.min( str.length(), 7 ) );
      }
      else
      {
        digits=str;
      }
    }

    java.awt.Color c = null;
    try
    {
      if(digits!=null)
      {
        c = java.awt.Color.decode("0x"+digits);
      }
    }
    catch (NumberFormatException nfe)
    {
    }
    return c;
  }

  public static Color parseRGB(String rgbText)
  {
    // One cursor in index moves across the text, so the three calls read successive numbers;
    // missing ones become 0, e.g. "255, 50%, 0" gives (255,127,0).
    int[] index=new int[1];
    int r=getColorComponent(rgbText,index);
    int g=getColorComponent(rgbText,index);
    int b=getColorComponent(rgbText,index);
    return new java.awt.Color(r, g, b);
  }

  public static Rectangle getBoundsObject(String position)
  {
    // Reads up to four numbers in the order x, y, width, height, truncating fractions; missing
    // ones are 0, so "10,20,300" gives height 0.
    int[] index=new int[1];
    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;
    x=(int)getNumber(position,index);
    y=(int)getNumber(position,index);
    width=(int)getNumber(position,index);
    height=(int)getNumber(position,index);
    return new Rectangle(x,y,width,height);
  }

  private static int getColorComponent(String rgbText,int[] index)
  {
    // A returned start different from the updated cursor means a number was found between them.
    int oldIndex=StringKit.searchNumberStr(rgbText,index,true);
    if (oldIndex!=index[0])
    {
      try {
        float rf=Float.parseFloat(rgbText.substring(oldIndex,index[0]));
        // A '%' right after the number is consumed and scales it to 0-255; e.g. 50% gives 127.5,
        // truncated to 127, and results are clamped to 0-255.
        if (index[0] < rgbText.length() && rgbText.charAt(index[0])=='%') {
          index[0]++;
          rf=(rf * 255f / 100);
        }
        return Math.min(255,Math.max(0,(int)rf));
      }catch(NumberFormatException nfe)
      {
        return 0;
      }
    }
    return 0;
  }

  public static float getNumber(String str, int[] index) {
    // Unlike getColorComponent, a NumberFormatException here reaches the caller.
    int oldIndex=StringKit.searchNumberStr(str,index,true);
    if (oldIndex!=index[0])
    {
      return Float.parseFloat(str.substring(oldIndex,index[0]));
    }
    return 0;
  }

  //the LoginProgressCallback's impl
  public void startTryLogin(String client)
  {
    // Closes other showing frames before telling the page that the login is in progress.
    destoryAllOpenedFrames(JOptionPane.getFrameForComponent(this));
    String arg=Messages.getString("login.ongoing");
    callScriptFunctionInHTML("notifyStartLogin",arg);
  }
  public void loginFailed(String client,String error)
  {
    callScriptFunctionInHTML("notifyLoginFailed",error);
  }
  public boolean loginOk(String client)
  {
    callScriptFunctionInHTML("notifyLoginOk",null);
    // Registers the shutdown hook that destroy removes; the result is true only when the applet's
    // frame has a non-empty title.
    ExitHook.addShutdownHookOfThis();
    Frame f=JOptionPane.getFrameForComponent(this);
    if (f!=null&&f.getTitle()!=null&&f.getTitle().length()>0)
    {
      return true;
    }
    return false;
  }

  public void destoryAllOpenedFrames(Frame except)
  {
    Frame[] framesToClose=Frame.getFrames();
    for (int i=0;i<framesToClose.length;i++)
    {
      Frame f=framesToClose[i];
      // Hidden frames, the excepted frame and frames whose name starts with "frame" are left open.
      if (!f.isShowing()||(except!=null&&f==except)||f.getName().startsWith("frame"))
      {
        continue;
      }
      f.dispose();
    }
  }

  protected static void paintBackgroundImage(Graphics g,Image image,
                                           int width,int height)
  {
    // Copies the clip area, limited to (0,0,width,height), from the same coordinates in the image,
    // so the image is drawn unscaled from the top-left corner.
    Rectangle clip=g.getClipBounds().intersection(new Rectangle(0,0,width,height));
    g.drawImage(image,clip.x,clip.y,clip.x+ clip.width,clip.y+ clip.height,
                clip.x,clip.y,clip.x+ clip.width, clip.y+ clip.height, null);
  }
}
