segment 0 of the example video
