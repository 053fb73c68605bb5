// Open Measurement service script placeholder: the SDK injects this text into ad WebViews.
