/*
 * Registration contract for message delegates, implemented by AlivcMessageCenter.
 */
package com.alivc.message;

public interface  MessageDelegateHolder {

   public void   addMessageDelegate(AlivcBaseMessageDelegate delegate);

   public void   removeMessageDelegate(AlivcBaseMessageDelegate delegate);

}
