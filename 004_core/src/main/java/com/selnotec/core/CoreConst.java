package com.selnotec.core;

/**
 * SelnoTec Web core constants.
 */
public interface CoreConst
{
  /**
   * The word hidden between guillemets, written as Unicode escapes so the value does not depend on
   * the source file encoding.
   */
  String HIDDEN = "\u00abhidden\u00bb";

  /**
   * JVM system property that contains the name of the SelnoTec Web initializer class.
   */
  String JVM_SYSTEM_PROPERTY_INITIALIZER_CLASS = "selnotec-web.initializer.class";

  /**
   * JVM system property that contains the path to the SelnoTec Web work directory.
   */
  String JVM_SYSTEM_PROPERTY_WORK_DIR = "selnotec-web.work.dir";

  /**
   * Servlet context init parameter that contains the name of the SelnoTec Web initializer class.
   */
  String SERVLET_CTX_INIT_PARAM_INITIALIZER_CLASS = "selnotec-web.initializer.class";

  /**
   * Servlet context init parameter that contains the one-step mode flag.
   */
  String SERVLET_CTX_INIT_PARAM_ONESTEP_MODE_FLAG = "selnotec-web.onestep.mode";

  /**
   * Servlet context init parameter that contains the path to the SelnoTec Web work directory.
   */
  String SERVLET_CTX_INIT_PARAM_WORK_DIR = "selnotec-web.work.dir";

  /**
   * SelnoTec Web thread group.
   */
  ThreadGroup THREAD_GROUP = new ThreadGroup( "QD_WEB" );
}
