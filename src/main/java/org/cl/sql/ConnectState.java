/*
 * States a connection takes: OK on open, Fail on error, Unknown after Close.
 */
package org.cl.sql;

import java.io.Serializable;

enum ConnectState implements Serializable
{
    OK,
    Fail,
    Unknown
}
