/*
 * Sends an error message to the CloudTiming error log.
 */
package rs.lib

import kit.core.CloudTiming

fun logError(message: String) = CloudTiming.logError(message)
