// Stand-in for the generated payload bean of the sample family ItemHdr: the elements the ItemHdr
// payload XML carries (so PayloadFactory unmarshals it without schema errors), kept as text, and
// the item that the injector stand-ins read.
package com.oracle.retail.integration.base.bo.itemhdrdesc.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.oracle.retail.integration.payload.Payload;

@XmlRootElement(name = "ItemHdrDesc")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"item", "item_desc", "dept", "unit_retail", "status", "create_datetime"})
public class ItemHdrDesc implements Payload {

  private String item;
  private String item_desc;
  private String dept;
  private String unit_retail;
  private String status;
  private String create_datetime;

  public String getItem() {
    return item;
  }
}
