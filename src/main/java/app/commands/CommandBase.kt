package app.commands

import ignite.service.impl.ResultCallback

/** The result callback of one command: turns the service's events into the caller's callbacks. */
abstract class CommandBase : ResultCallback
