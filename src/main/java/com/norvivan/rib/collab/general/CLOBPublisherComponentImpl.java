package com.norvivan.rib.collab.general;

import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;

import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The call has four fixed out parms (status, error text, message type, message CLOB), then the
 * configured additional out parms, then optionally two int in parms.
 */
public final class CLOBPublisherComponentImpl extends DefaultAdaptorComponentImpl implements PublisherComponent
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/general/CLOBPublisherComponentImpl.java,v 1.15 2007/12/04 17:56:31 cvsuser2 Exp $";

	protected JavaPubStatus pubStatus;
	protected int totalInstanceNumber;
  int parmCount;

  public CLOBPublisherComponentImpl()
  {
    super();
		LOG.debug(VERSION_STR);
    parmCount = -1;
  }

  public void registerOutParams() throws RibAPIException
  {
    // Clearing first means a failed registration never leaves the previous call's status visible.
    pubStatus = null; //clear out old status

    try
    {
      statement.registerOutParameter(IDX_STATUS_CODE, VARCHAR);
      statement.registerOutParameter(IDX_ERROR_MSG, VARCHAR);
      statement.registerOutParameter(IDX_MESSAGE_TYPE, VARCHAR);
      statement.registerOutParameter(IDX_MESSAGE, Types.CLOB);
      // This also sets additionalParmCount, which setInParams, getRoutingInfo and getBusObjID rely
      // on.
      registerAdditionalOutParmsFromProperties();
    }
    catch (SQLException e)
    {
      throw createRibAPIException("regOutError",e);
    }
  } //registerOutParams

  /**
   * If the call statement has two in parms beyond the additional out parms,
   * they are set to the total number of adaptor instances and this
   * adaptor's instance number.
   */
  public void setInParams() throws RibAPIException
  {
    pubStatus = null; //clear out old status
    // The markers are counted once per component and reused on later calls.
    if (parmCount == -1)
    {
      parmCount = countQuestionMarks(callStatementString);
    }
    LOG.debug("parmCount = " + parmCount + " and additionalParmCount = " + additionalParmCount);

    // The in parms exist only when the marker count is exactly 4 fixed + additional + 2. For
    // example, 2 additional out parms give 8 markers, with the total at position 7 and the
    // instance number at 8.
    if (parmCount == additionalParmCount + 6)
    {
      try
      {
        statement.setInt(additionalParmCount + 5,totalInstanceNumber);
        int instanceNumber = super.getRibContext().getJmsLocation().getAdaptorInstance().getInstanceNumber();
        statement.setInt(additionalParmCount + 6, instanceNumber );
      }
      catch (SQLException sqle)
      {
        throw createRibAPIException("setInParms",sqle);
      }
    }
  }

  /**
   * @param statement - the call statement string
   * @return int - number of question marks in statement
   */
  public static int countQuestionMarks(String statement)
  {
    int qCount = 0;
    String qMark = "?";
    StringTokenizer tokenizer = new StringTokenizer(statement,"?",true);
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      if (token.equals(qMark))
      {
        qCount++;
      }
    }
    return qCount;
  }
  /**
   * return the type of the message originated from the API
   */
  public String getMessageType() throws RibAPIException
  {
    try
    {
      return statement.getString(IDX_MESSAGE_TYPE);
    }
    catch (SQLException sqle)
    {
      throw createRibAPIException("getMsgType",sqle);
    }
  }

  public String getMessageData() throws RibAPIException
  {
    try
    {
      Clob mesgDataClob  = statement.getClob(IDX_MESSAGE);
      // Clob positions start at 1, so this reads the whole CLOB.
      return mesgDataClob.getSubString(1, (int) mesgDataClob.length());
    }
    catch (SQLException sqle)
    {
      throw createRibAPIException("getMsgData",sqle);
    }
  }

  public void cleanup() throws SQLException
  {
    statement.clearParameters();
    conn = null;
    pubStatus = null;
  }


  public boolean processResult() throws RibAPIException
  {
    pubStatus = null; //clear out old status
    // Starts as "" so that a failure reading parm 1 still yields a readable error code.
    String statusCode = "";
    String errorText;


    try
    {
      statusCode = statement.getString(IDX_STATUS_CODE);
      errorText = statement.getString(IDX_ERROR_MSG);
      LOG.info("API result: [" + statusCode + "] " + (errorText==null?"":errorText));

      // "S" gives success, "N" gives no message, and any other code, null included, gives an
      // error. The error status stays set for getPubStatus even though an exception follows.
      if ("S".equals(statusCode) )
      {
        pubStatus = JavaPubStatus.success(getMessageData(),getMessageType());
        return true;
      }
      else if ("N".equals(statusCode))
      {
        pubStatus = JavaPubStatus.noMessage();
        return false;
      }
      else
      {
        pubStatus = JavaPubStatus.error(errorText);
        // This is not a SQLException, so the catch below does not rewrap it.
        throw new RibAPIException(context.getSubModuleName(),callStatementString,statusCode,errorText);
      }
    }
    catch (SQLException e)
    {
      throw createRibAPIException("procResult: " + statusCode,e);
    }
  }

  /**
   * Maps the out parameters configured as routing info to
   * RibMessageRoutingInfo entries.
   *
   * @return RibMessageRoutingInfo[] for the routing info out parms
   * @throw RuntimeException if unable to access the out parms
   */
  public RibMessageRoutingInfo[] getRoutingInfo()
  {
    List riList = new ArrayList();
    // Only the configured additional out parms are scanned. The result is an empty array if none
    // is marked as routing info.
    for (int i = 0; i < this.additionalParmCount; i++)
    {
      if (outParms[i].isRoutingInfo())
      {
        RibMessageRoutingInfo ri = RibMessagesFactory.createRibMessageRoutingInfo();
        ri.setName(outParms[i].getRoutingInfoName());
        try
        {
          ri.setValue(statement.getString(outParms[i].getIndex()));
        }
        catch (SQLException e)
        {
          String unable = "Unable to access RoutingInfo Out parms" ;
          LOG.error(unable,e);
          throw new RuntimeException(unable,e);
        }
        riList.add(ri);
      } //if routing info
    } //for i
    return (RibMessageRoutingInfo[]) riList.toArray(new RibMessageRoutingInfo[riList.size()]);
  } //getRoutingInfo


  /**
   * Not supported by this component.
   */
  public RibMessageRoutingInfo createHospitalRoutingInfo(JavaPubStatus pubStatus) throws RibAPIException
  {
      throw new UnsupportedOperationException();
  }

  /**
   * @return the status set by the last processResult, or null if cleared
   */
  public JavaPubStatus getPubStatus()
  {
      return this.pubStatus;
  }


  /**
   * return the concatenated ID out parms, or <tt>null</tt> if none has a value
   * @return String or null
   */
  public String getBusObjID() {
    // ID parms are joined in configuration order with no separator, so "12" and "A" give "12A".
    // Null values are skipped.
    String busObjId=null;
    for (int i = 0; i < this.additionalParmCount; i++)
    {
      if (outParms[i].isID())
      {
        try {
          String idString = statement.getString(outParms[i].getIndex());
          if (idString == null) {
            LOG.warn("Out Parameter #" + outParms[i].getIndex() + " contains a null value, so it is NOT being added to the ID of the RibMessage");
          } else {
            if (busObjId == null) {
              busObjId = idString;
            } else {
              busObjId += idString;
            }
          }
        } catch (SQLException e) {
          String unable = "Unable to access BusinessObject ID Out parms" ;
          LOG.error(unable,e);
          throw new RuntimeException(unable,e);

        }
      } //if isID
    }
    return busObjId;
  }

  public String getMessageFamily() {
    return messageFamily;
  }

  /**
   * Sets the total number of adaptor instances
   */
  public void setMaxChannelNumber(int maxChannelNumber) {
    // Read by setInParams as the total-instances in parm.
    totalInstanceNumber
       = maxChannelNumber;
  }
} //CLOBPublisherComponent
