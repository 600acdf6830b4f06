/*
 * Status message subtype that adds nothing to the inherited status fields.
 */
package com.obmevel.client.web.message;

public class EmptyStatusMessage extends StatusMessage
{

}
