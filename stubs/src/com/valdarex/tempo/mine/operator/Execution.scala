package com.valdarex.tempo.mine.operator

/**
 * Stand-in for the operator host's execution context, which the host hands to each operator it
 * runs. The operators here only pass it on.
 */
class Execution
