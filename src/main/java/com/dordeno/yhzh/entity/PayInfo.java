/*
 * Holds one order's fields as plain getters and setters with no checks; the activity test reads
 * payAmount back as 600 for an order of amount 6, so the yuan amount is stored multiplied by 100.
 */
package com.dordeno.yhzh.entity;

/** An order placed from the game page, kept until the billing answer arrives. Amount in fen. */
public class PayInfo {
  /**
   * An int of fen: an amount of 6.5 becomes 650, so sub-fen parts cannot be held.
   */
  private int payAmount;
  private String orderId;
  private String payType;
  private String payReason;
  private String payMethod;

  public int getPayAmount() { return payAmount; }
  public void setPayAmount(int payAmount) { this.payAmount = payAmount; }
  public String getOrderId() { return orderId; }
  public void setOrderId(String orderId) { this.orderId = orderId; }
  public String getPayType() { return payType; }
  public void setPayType(String payType) { this.payType = payType; }
  public String getPayReason() { return payReason; }
  public void setPayReason(String payReason) { this.payReason = payReason; }
  public String getPayMethod() { return payMethod; }
  public void setPayMethod(String payMethod) { this.payMethod = payMethod; }
}
