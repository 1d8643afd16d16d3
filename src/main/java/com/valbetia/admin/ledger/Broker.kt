/*
 * Names a broker. AppState builds a fixed list of two of them.
 */
package com.valbetia.admin.ledger

class Broker(val name: String)
