/*
 * Opens a JDBC connection for one archive, using settings whose keys start with the archive name,
 * runs one prepared statement at a time and returns its rows in batches of trimmed strings.
 * executeQuery reconnects through makeConnection when status is not OK, INITAL or MORE, then
 * prepares and runs the statement and reads its column metadata. initalData and the moreData
 * methods then pull rows through getData and getRecord until moreDataFlag turns false. The close
 * and stop threads share the status field and set CLOSING or STOPPING, so running steps return
 * early and quietly. Each successful connect is added to a static list that closeAll works through
 * for all instances.
 */
package starview.query;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.form.CustomResultsView;
import starview.session.MessageHandler;

public class Database
    implements PropertyChangeListener {
  /**
   * When true, executeQuery prints the SQL text and the statement's max-rows value.
   */
  private boolean DEBUG = true;

  /**
   * Values of the status field: OK, INITAL and MORE are the states in which a statement may run or
   * rows may be read, while CLOSING and STOPPING are set by the background close and stop threads.
   */
  private static int NOT_INITIALIZED = 0;
  private static int OK = 1;
  static int NOT_CONNECTED = 2;
  private static int EXECUTE_QUERY_FAIL = 3;
  private static int GET_META_DATA_FAILED = 4;
  private static int GET_RECORD_FAILED = 5;
  private static int MORE = 6;
  static int INITAL = 7;
  static int CLOSING = 8;
  static int STOPPING = 9;
  /**
   * Starts as NOT_INITIALIZED, so the first makeConnection loads the settings before connecting.
   */
  int status = NOT_INITIALIZED;

  // archive properties
  private String dbName;
  private String portName;
  private String serverName;
  private String userName;
  private String password;
  private String proxy;
  private String jdbcMainDriver;
  private String jdbcURL;

  /**
   * Column count of the current result set; zero tells getMetaData that metadata must still be
   * read, and initialize resets it for each statement.
   */
  private int numColumns;

  Connection connection;
  /**
   * Shared by every instance, so closeAll can close connections that other instances opened.
   */
  static Vector connections = new Vector();

  private java.sql.ResultSetMetaData metaData;

  PreparedStatement statement;

  private String archiveName;
  private CustomResultsView crv;
  /**
   * True while rows may remain; getRecord clears it when a batch comes back short or a read fails.
   */
  private boolean moreDataFlag = false;

  private Database() {
    this("belsavel");
  }

  public Database(String newArchiveName) {
    archiveName = newArchiveName;
    System.out.println(">>>>>>  " + newArchiveName);
  }

  /**
   * The archive name stays null and is taken from crv.getArchiveID() at the first connect.
   */
  public Database(CustomResultsView crvAnew) {
    crv = crvAnew;
    archiveName = null;
  }

  /**
   * Loads settings on first use or when no driver is known, closes any previous connection, then
   * connects with the user, password and fixed driver options. Status becomes OK only after
   * getConnection succeeds, and failures are reported unless a close or stop is in progress.
   */
  private synchronized void makeConnection() {
    if (status == NOT_INITIALIZED || jdbcMainDriver == null) {
      if (archiveName == null) {
        archiveName = crv.getArchiveID();
      }
      getProperties();
    }
    // Set before trying, so any failure below leaves NOT_CONNECTED, which executeQuery checks to
    // decide whether the reconnect worked.
    status = NOT_CONNECTED;
    System.out.println("xxxxxx  " + archiveName + ":" + jdbcMainDriver +
                       ":" + jdbcURL);
    try {
      // The old connection and its statement are dropped and taken off the shared list, so
      // closeAll does not close them again.
      if (connection != null) {
        if (!connection.isClosed())
          try {
            connection.close();
          }
          catch (Throwable closeEx) {}
        ;
        connections.remove(connection);
        connection = null;
        statement = null;
      }
      Class.forName(jdbcMainDriver);

      // For example, jdbcurl "jdbc:x", server "h" and port "7" give "jdbc:x:h:7" before the
      // optional database suffix.
      String url = jdbcURL + ":" + serverName + ":" + portName;
      if (dbName != "")
        url += "/" + dbName;
      System.out.println("Database: URL = " + url);

      SVProperties props = new SVProperties();

      props.put("user", userName);
      props.put("password", password);
      props.put("session_timeout", "60");
      props.put("REPEAT_READ", "false");
      props.put("USE_METADATA", "false");

      // The proxy option is passed only when one is configured and non-empty.
      if ( proxy != null && !proxy.equals("")) {
        props.put("proxy", proxy);
      }

      System.out.println("DB Proxy is " + proxy);
      props.put("CANCEL_ALL", "false");

      connection = DriverManager.getConnection(url, props);
      connections.add(connection); // save a list of connections so they can be closed
      status = OK;
    }
    catch (ClassNotFoundException cnfe) {
      System.out.println("Database: No such class: " + jdbcMainDriver);
      MessageHandler.postErrorDialog("Database: Connection failed!");
      cnfe.printStackTrace();
    }
    catch (SQLException se) {
      if (status != CLOSING && status != STOPPING) {
        System.out.println("Database: SQLException Connection: " + se);
        MessageHandler.postErrorDialog("Database: Connect failed, SQL exception!");
        se.printStackTrace();
      }
    }
    catch (Throwable te) {
      if (status != CLOSING && status != STOPPING) {
        te.printStackTrace();
      }
    }
  }

  /**
   * Resets per-statement state, so getMetaData reads fresh metadata and getRecord is allowed to
   * fetch.
   */
  private void initialize() {
    numColumns = 0;
    moreDataFlag = true;
    metaData = null;
  }

  /**
   * Any change to a watched key re-reads all settings; makeConnection uses the new values at the
   * next connect, and the open connection is not closed.
   */
  public void propertyChange(PropertyChangeEvent event) {
    getProperties();
  }

  /**
   * Keys carry the archive name as prefix, e.g. "belsavel.catalog.server".
   */
  private void getProperties() {
    SVProperties usedProps = SVEnvironment.getUsedProps();
    // database settings
    dbName = "";
    // dbName is reset to empty each time, and every other value is read from a key built as the
    // archive name plus a fixed suffix.
    portName =
        usedProps.getProperty(archiveName + ".catalog.port");
    serverName = usedProps.getProperty(archiveName + ".catalog.server");
    userName = usedProps.getProperty(archiveName + ".catalog.user");
    password = usedProps.getProperty(archiveName + ".catalog.password");
    proxy = usedProps.getProperty(archiveName + ".catalog.proxy");
    jdbcMainDriver =
        usedProps.getProperty(archiveName + ".catalog.jdbcdriver");
    jdbcURL = usedProps.getProperty(archiveName + ".catalog.jdbcurl");

    // Registers this object for each key it just read, so later edits reach propertyChange; this
    // runs again on every call, including calls made from propertyChange.
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.port", this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.server", this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.user", this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.password", this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.proxy", this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.jdbcdriver",
                                        this);
    SVEnvironment.addPropChangeListener(archiveName + ".catalog.jdbcurl", this);
  }

  /**
   * Runs one statement, reconnecting first when no connection is usable. An SQLException is tried
   * again once, two tries in all. Returns false when the reconnect fails, both tries fail, no
   * metadata is available, or close or stop interrupts it.
   */
  public boolean executeQuery(String sqlStatement) {
    // Counts failed executions; the loop ends after two failures or as soon as status is OK.
    int retry = 0;
    do {
      System.out.println("DB status is " + status);

      // After a failed first try, status is EXECUTE_QUERY_FAIL, so the second try first
      // reconnects; for example, retry becomes 1, 1 < 2 holds and status is not OK, so the loop
      // runs again on a fresh connection.
      if (status != OK && status != INITAL && status != MORE) {
        System.out.println(
            "Database: Attempting to execute an SQL statement without a database connection");
        System.out.println("Database: Restarting Database Connection");
        makeConnection();
        if (status != OK) {
          System.out.println("Database: Database Connection Restart NOT Successfull");
          MessageHandler.postErrorDialog(
              "Database: Reconnect NOT successful!");
          return false;
        }
        // The old statement belonged to the connection that was just replaced, so it is not
        // cancelled.
        statement = null;
        System.out.println("Database: Database Connection Restart Successfull");
      }

      initialize();
      try {
        // Only one statement is kept per instance, so a previous one is cancelled and closed
        // before the new one is prepared.
        if (statement != null) {
          try {
            statement.cancel();
            statement.close();
          }
          catch (Throwable closeStatementEx) {}
          statement = null;
        }
        // The close and stop threads can change status between these steps, so each step checks
        // again and returns false instead of continuing on a closed connection.
        if (status == STOPPING || status == CLOSING) {
          return false;
        }
        statement = connection.prepareStatement(sqlStatement);
        if (status == STOPPING || status == CLOSING) {
          return false;
        }
        // JDBC query timeouts are in seconds, so a statement may run for up to five minutes.
        statement.setQueryTimeout(300);

        if (DEBUG) {
          System.out.println("Database: " + sqlStatement);
        }
        // The returned result set is not kept; getMetaData and getRecord read it later through
        // statement.getResultSet().
        statement.executeQuery();
        if (status == STOPPING || status == CLOSING) {
          return false;
        }
        if (DEBUG) {
          System.out.println("Database: Max Rows: " + statement.getMaxRows());
        }
        // A null result ends the call at once with false, without a retry.
        metaData = getMetaData();
        if (metaData == null) {
          return false;
        }
      }
      catch (SQLException se) {
        // An exception caused by an interrupting close or stop is not reported or retried.
        if (status == CLOSING || status == STOPPING) {
          return false;
        }
        System.out.println("Database: SQLException Execute: " + se);
        // Setting this status makes both the loop condition and the reconnect check at the top of
        // the loop see the failure.
        status = EXECUTE_QUERY_FAIL;
        retry++;
      }
      catch (Throwable te) {
        if (status != CLOSING && status != STOPPING) {
          te.printStackTrace();
        }
        return false;
      }
    }
    while (retry < 2 && status != OK);
    // Reached when both tries failed; no rows may be fetched for this statement.
    if (status != OK) {
      MessageHandler.postErrorDialog(
          "Database: SQL Exception in query execution!");
      moreDataFlag = false;
      return false;
    }
    return true;
  }

  /**
   * Reads metadata from the current result set only once per statement, when numColumns is still
   * zero. Without OK status, it posts an error and returns the cached value, which is null after
   * initialize.
   */
  public ResultSetMetaData getMetaData() {
    if (status != OK) {
      System.out.println(" DB META OUCH ***** not connected!!!!!!!!");
      MessageHandler.postErrorDialog(
          "Get meta data failed, no database connection!");
      return metaData;
    }
    if (numColumns == 0) {
      try {
        if (status == STOPPING || status == CLOSING) {
          return null;
        }
        metaData = statement.getResultSet().getMetaData();
        if (status == STOPPING || status == CLOSING) {
          return null;
        }

        numColumns = metaData.getColumnCount();
      }
      catch (SQLException se) {
        System.out.println("Database: SQLException MetaData: " + se);
        MessageHandler.postErrorDialog(
            "Get meta data failed, SQL exception!");
        se.printStackTrace();
        // A non-OK status makes the next executeQuery reconnect before it runs.
        status = GET_META_DATA_FAILED;
      }
      catch (Throwable te) {
        if (status != CLOSING && status != STOPPING) {
          te.printStackTrace();
        }
        return null;
      }
    }
    return metaData;
  }

  /**
   * Any failure, including having no statement, gives null.
   */
  public ResultSet getResultSet() {
    try {
      return statement.getResultSet();
    }
    catch (Throwable t) {
      return null;
    }
  }

  /**
   * Sets MORE so that getData and getRecord accept the call, then sets status to OK whatever
   * getData returned.
   */
  public boolean moreData(int fetchCnt, Vector data) {
    status = MORE;
    boolean s = getData(fetchCnt, data);
    status = OK;
    return s;
  }

  /**
   * Same as moreData, but with INITAL, the only state in which stop() acts, so only this fetch can
   * be stopped.
   */
  public boolean initalData(int fetchCnt, Vector data) {
    status = INITAL;
    boolean s = getData(fetchCnt, data);
    status = OK;
    return s;
  }

  /**
   * Appends up to fetchCnt rows to data and returns whether more may remain; once moreDataFlag is
   * false, it returns false without touching the result set.
   */
  private boolean getData(int fetchCnt, Vector data) {
    if ( (status != OK) && (status != MORE) && (status != INITAL)) {
      System.out.println("Database: getData: " + status);
      return false;
    }
    // Pick up more results...
    if (moreDataFlag) {
      Vector temp = getRecord(fetchCnt);
      if (temp != null) {
        Enumeration tempEnum = temp.elements();
        while (tempEnum.hasMoreElements())
          data.addElement(tempEnum.nextElement());
      }
      return moreDataFlag;
    }
    return moreDataFlag;
  }

  /**
   * Fetches a fixed batch of 5000 rows and needs status to be exactly OK.
   */
  public boolean moreData(Vector data) {
    return getData(data);
  }

  private boolean getData(Vector data) {
    if (status != OK) {
      System.out.println("Database: getData: " + status);
      return false;
    }
    // Pick up more results...
    if (moreDataFlag) {
      Vector temp = getRecord(5000);
      if (temp != null) {
        Enumeration tempEnum = temp.elements();
        while (tempEnum.hasMoreElements())
          data.addElement(tempEnum.nextElement());
      }
      return moreDataFlag;
    }
    return moreDataFlag;
  }

  public boolean isMoreData() {
    return moreDataFlag;
  }

  /**
   * Reads up to fetchCnt rows from the statement's current result set, each row a vector of
   * strings. A row ends early when the result set is replaced or status shows close, stop or
   * disconnect.
   */
  private Vector getRecord(int fetchCnt) {
    moreDataFlag = true;
    if ( (status != OK) && (status != MORE) && (status != INITAL)) {
      System.out.println("Database: getRecord " + status);
      moreDataFlag = false;
      return null;
    }
    ResultSet resultSet = null;
    Vector row = new Vector();
    int recordCount = 0;
    try {

      resultSet = statement.getResultSet();
      // The count is tested before next(), so at most fetchCnt rows are read. With fetchCnt 3 and
      // 10 rows, three rows are read, and the fourth test sees 3 and stops with recordCount at 4;
      // with 2 rows, next() fails on the third pass and recordCount ends at 3.
      while (recordCount++ < fetchCnt && resultSet.next()) {
        Vector column = new Vector();
        int i = 1;
        while (i <= numColumns &&
               ( (resultSet == statement.getResultSet()) && status != STOPPING) &&
               status != CLOSING && status != NOT_CONNECTED) {
          String value = resultSet.getString(i++);
          // Checked again after each read because another thread may have closed or replaced the
          // result set during the read.
          if ( (resultSet != statement.getResultSet())
              || status == STOPPING
              || status == CLOSING || status == NOT_CONNECTED
              ) {
            break;
          }

          // Null columns become empty strings, so every row has a plain string in each position.
          if (value == null) {
            value = "";
          }
          // Database values may carry trailing blanks; remove them.
          column.addElement(value.trim());
        }
        row.addElement(column);
      }
    }
    catch (SQLException se) {
      // An error is reported only when the same result set is still current and no close or stop
      // is running; the inner try covers getResultSet itself failing.
      try {
        if ( (resultSet == statement.getResultSet()) && status != CLOSING &&
            status != STOPPING) {
          System.out.println("SQL Exception GetRecord: " + se);
          MessageHandler.postErrorDialog(
              "Database exception getting record.\nSession may have timed out.");
          moreDataFlag = false;
          status = GET_RECORD_FAILED;
        }
      }
      catch (Throwable t) {}
      return null;
    }
    catch (Throwable te) {
      try {
        if ( (resultSet == statement.getResultSet()) && status != CLOSING &&
            status != STOPPING && status != NOT_CONNECTED) {
          te.printStackTrace();
        }
      }
      catch (Throwable t) {}
      return null;
    }

    try {
      // An interrupted batch is thrown away and its result set closed.
      if ( (resultSet != statement.getResultSet())
          || status == CLOSING
          || status == STOPPING || status == NOT_CONNECTED) {
        resultSet.close();
        return null;
      }
    }
    catch (Throwable t) {
      return null;
    }
    // recordCount - 1 is the number of rows read plus one failed next(), or fetchCnt when the
    // batch was full. Continuing the example, 3 - 1 = 2 < 3 ends the fetch, while 4 - 1 = 3 keeps
    // it open. When exactly fetchCnt rows remain, the next call reads none, and 0 < 3 then ends
    // it.
    if (recordCount - 1 < fetchCnt) {
      moreDataFlag = false;
      try {

        resultSet.close();
      }
      catch (SQLException sqe) {
        System.out.println("Database: Result set already closed");
      }
    }
    else {
      moreDataFlag = true;
    }
    return row;
  }

  /**
   * Closes on a new thread so the caller does not block; CLOSING is set first, so concurrent reads
   * and executes return quietly.
   */
  public void close() {
    Thread closeThread = new Thread() {
      public void run() {
        try {
          System.out.println("Closing the current db connection");
          status = CLOSING;
          connection.close(); // close db connection
          if (statement != null) { // close prepared statement resources
            statement.close();
          }
          statement = null;
          connections.remove(connection);
          System.out.println("DB connection closed");
        }
        catch (SQLException se) {
          System.out.println("SQL Exception Close: " + se);
        }
        catch (Exception e) {}

      }
    };
    closeThread.start();
  }

  /**
   * Acts only if status is INITAL when the thread runs, that is, during initalData. If a statement
   * exists, it closes the connection and leaves NOT_CONNECTED, so the next executeQuery
   * reconnects.
   */
  public void stop() {
    Thread closeThread = new Thread() {
      public void run() {
        int priorStatus = status;
        if (status == INITAL) {
          System.out.println("Stopping the current db connection");
          status = STOPPING;
          try {
            if (statement != null) {
              status = CLOSING;
              connection.close();
              connections.remove(connection);
              status = NOT_CONNECTED;
              System.out.println("DB connection stopped");
            }
          }
          catch (Exception e) {
            status = NOT_CONNECTED;
            e.printStackTrace();
          }
        }
      }
    };
    closeThread.start();
  }

  public int returnStatus() {
    return status;
  }

  /**
   * Closes every connection recorded by any instance; if one fails, the error is printed, that one
   * stays in the list, and the rest are still closed.
   */
  public void closeAll() {
    // A copy is enumerated, since each closed connection is removed from the shared list.
    Enumeration connectionList = ((Vector) connections.clone()).elements();
    while (connectionList.hasMoreElements()) {
      try {
        Connection c = (Connection)connectionList.nextElement();
        if (c != null) {
          c.close(); // close db connection
          connections.remove(c);
        }
      }
      catch (SQLException se) {
        System.out.println("SQL Exception CloseAll: " + se);
      }
    }
  }
}
