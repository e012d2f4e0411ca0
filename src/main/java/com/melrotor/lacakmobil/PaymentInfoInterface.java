/*
 * Callback that receives the item whose confirm button was pressed.
 */
package com.melrotor.lacakmobil;

interface PaymentInfoInterface
{
	void onConfirm(VehicleItem item);
}
